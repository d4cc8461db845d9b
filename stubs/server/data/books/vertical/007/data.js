{"cells": [{"rowWidth": 384, "rowHeight": 512, "thumb": "thumb.jpg", "layers": [
  {"effectType": "StaticImage", "id": 1, "frame": {"left": 0, "top": 0, "width": 384, "height": 512}, "properties": {"image": "res/images/cover.jpg"}},
  {"effectType": "WebView", "id": 71, "frame": {"left": 24, "top": 24, "width": 336, "height": 200}, "properties": {"url": "web/index.html", "source": "local", "useTransparentBackground": false, "userInteraction": true}},
  {"effectType": "WebView", "id": 72, "frame": {"left": 24, "top": 240, "width": 336, "height": 140}, "properties": {"url": "http://www.publisher.example/magazine/webview.html", "source": "remote", "useTransparentBackground": true, "userInteraction": false}},
  {"effectType": "FullScreenWebView", "id": 73, "frame": {"left": 24, "top": 400, "width": 336, "height": 90}, "properties": {"backgroundImage": "res/fullweb.png", "url": "fsweb/index.html"}}
]}]}
