{"icons": ["note.png"]}
