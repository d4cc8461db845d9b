{"cells": [{"rowWidth": 384, "rowHeight": 512, "thumb": "thumb.jpg", "layers": [
  {"effectType": "StaticImage", "id": 1, "frame": {"left": 0, "top": 0, "width": 384, "height": 512}, "properties": {"image": "res/images/cover.jpg"}},
  {"effectType": "Hyperlink", "id": 2, "frame": {"left": 112, "top": 440, "width": 160, "height": 40}, "properties": {"image": "res/link.png", "target": "_self", "url": "jump://2#1"}}
]}]}
