ERROR: <%= request.getAttribute("javax.servlet.error.message") %>
