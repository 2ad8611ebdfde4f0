<html><head><title>t</title></head><body>page body</body></html>
