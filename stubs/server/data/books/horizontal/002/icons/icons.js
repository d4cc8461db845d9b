{"icons": ["chart.png"], "banner": "banner.jpg"}
