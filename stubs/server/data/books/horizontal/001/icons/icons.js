{"icons": ["star.png"]}
