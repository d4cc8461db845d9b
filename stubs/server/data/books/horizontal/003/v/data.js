{"cells": [{"rowWidth": 384, "rowHeight": 288, "thumb": "thumb.jpg", "layers": [
  {"effectType": "StaticImage", "id": 21, "frame": {"left": 0, "top": 0, "width": 384, "height": 288}, "properties": {"image": "popup.jpg"}},
  {"effectType": "Hyperlink", "id": 22, "frame": {"left": 112, "top": 230, "width": 160, "height": 40}, "properties": {"image": "link.png", "target": "_self", "url": "mailto:markets@publisher.example"}}
]}]}
