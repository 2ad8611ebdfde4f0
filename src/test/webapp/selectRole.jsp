<html><body>SELECT-ROLE</body></html>
