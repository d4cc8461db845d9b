{"cells": [{"rowWidth": 384, "rowHeight": 96, "thumb": "banner.jpg", "layers": [
  {"effectType": "StaticImage", "id": 21, "frame": {"left": 0, "top": 0, "width": 384, "height": 96}, "properties": {"image": "banner.jpg"}},
  {"effectType": "Hyperlink", "id": 22, "frame": {"left": 270, "top": 24, "width": 100, "height": 48}, "properties": {"image": "more.png", "target": "_blank", "url": "http://www.publisher.example/magazine/promo.html"}}
]}]}
