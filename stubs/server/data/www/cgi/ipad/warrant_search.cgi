<!-- Stand-in page of the replacement server for the app's servers (test data, not the real service). -->
<html><head><meta name="viewport" content="width=device-width"><title>Warrant search</title></head>
<body style="font-family:sans-serif"><h2>Warrant search</h2><p>No results.</p></body></html>
