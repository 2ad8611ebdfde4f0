<html><body>LOGIN</body></html>
