<!-- Stand-in page of the replacement server for the app's servers (test data, not the real service). -->
<html><head><meta name="viewport" content="width=device-width"><title>Members</title></head>
<body style="font-family:sans-serif"><h2>Members</h2><p>Sign in to see your subscriptions and purchases.</p></body></html>
