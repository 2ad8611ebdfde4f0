<html><body>ERROR</body></html>
