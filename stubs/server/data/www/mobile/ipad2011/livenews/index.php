<!-- Stand-in page of the replacement server for the app's servers (test data, not the real service). -->
<html><head><meta name="viewport" content="width=device-width"><title>Live news</title></head>
<body style="font-family:sans-serif"><h2>Live news</h2><p>No news at the moment.</p></body></html>
