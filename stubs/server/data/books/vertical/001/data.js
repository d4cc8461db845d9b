{"cells": [{"rowWidth": 384, "rowHeight": 512, "thumb": "thumb.jpg", "layers": [
  {"effectType": "StaticImage", "id": 1, "frame": {"left": 0, "top": 0, "width": 384, "height": 512}, "properties": {"image": "res/images/cover.jpg"}},
  {"effectType": "Group", "id": 2, "frame": {"left": 24, "top": 24, "width": 336, "height": 120}, "properties": {"backgroundImage": "res/group_bg.png", "subLayers": [{"effectType": "StaticImage", "id": 3, "frame": {"left": 10, "top": 10, "width": 100, "height": 100}, "properties": {"image": "res/badge.png"}}, {"effectType": "Hyperlink", "id": 4, "frame": {"left": 160, "top": 40, "width": 160, "height": 40}, "properties": {"image": "res/link_jump.png", "target": "_self", "url": "jump://7#1"}}]}},
  {"effectType": "Hyperlink", "id": 5, "frame": {"left": 24, "top": 170, "width": 336, "height": 60}, "properties": {"image": "res/link_hidden.png", "target": "_self", "url": "http://www.publisher.example/magazine/about.html"}},
  {"effectType": "BlockedZone", "id": 6, "frame": {"left": 24, "top": 170, "width": 336, "height": 60}, "properties": {}},
  {"effectType": "Hyperlink", "id": 7, "frame": {"left": 24, "top": 400, "width": 160, "height": 40}, "properties": {"image": "res/link_self.png", "target": "_self", "url": "http://www.publisher.example/magazine/about.html"}},
  {"effectType": "Hyperlink", "id": 8, "frame": {"left": 200, "top": 400, "width": 160, "height": 40}, "properties": {"image": "res/link_blank.png", "target": "_blank", "url": "https://www.publisher.example/magazine/promo.html"}},
  {"effectType": "Hyperlink", "id": 9, "frame": {"left": 24, "top": 450, "width": 160, "height": 40}, "properties": {"image": "res/link_mail.png", "target": "_self", "url": "mailto:editor@publisher.example"}},
  {"effectType": "Hyperlink", "id": 10, "frame": {"left": 200, "top": 450, "width": 160, "height": 40}, "properties": {"image": "res/link_navto.png", "target": "_self", "url": "navto://3#1"}}
]},
 {"thumb": "thumb2.jpg", "layers": [
  {"effectType": "StaticImage", "id": 11, "frame": {"left": 0, "top": 0, "width": 384, "height": 512}, "properties": {"image": "res/images/part2.jpg"}}
]}]}
