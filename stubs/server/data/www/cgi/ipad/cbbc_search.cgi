<!-- Stand-in page of the replacement server for the app's servers (test data, not the real service). -->
<html><head><meta name="viewport" content="width=device-width"><title>CBBC search</title></head>
<body style="font-family:sans-serif"><h2>CBBC search</h2><p>No results.</p></body></html>
