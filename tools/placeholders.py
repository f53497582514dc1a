#!/usr/bin/env python3
"""Writes the blank placeholder images of the front end (flat colour or clear) and the tune."""
import struct, zlib, os, sys

out = sys.argv[1] if len(sys.argv) > 1 else 'src/main/resources'

def png(name, w, h, rgba, rows=None):
    rows = rows or [rgba] * h
    raw = b''.join(b'\0' + bytes(c) * w for c in rows)
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))
    with open(os.path.join(out, name), 'wb') as f:
        f.write(data)

CLEAR = (0, 0, 0, 0)
GREY = (96, 96, 96, 255)
LIGHT = (160, 160, 160, 255)
# name: (width, height, colour)
images = {
    'icon.png': (16, 16, GREY),
    'logo_uc.png': (100, 50, LIGHT),           # UC logo on white
    'x6_logo.png': (120, 60, GREY),            # publisher logo
    'x6_2009.png': (80, 16, GREY),             # year line
    'fengmianjiantou.png': (10, 14, LIGHT),    # title arrow
    'cover_3.png': (240, 320, (40, 40, 64, 255)),  # title background
    'ui0.png': (8, 8, GREY), 'ui1.png': (60, 20, GREY), 'ui2.png': (29, 20, LIGHT),
    'ui3.png': (12, 12, GREY), 'ui4.png': (10, 10, LIGHT), 'ui5.png': (12, 12, GREY),
    'ui6.png': (16, 8, LIGHT),                 # 2 frames side by side
    'ui7.png': (90, 6, GREY), 'ui8.png': (16, 16, CLEAR), 'ui9.png': (88, 4, LIGHT),
    'ui10.png': (66, 6, CLEAR),                # digits 0-9 and '/', 6 x 6 each
    'ui11.png': (77, 7, CLEAR),                # digits 0-9 and '/', 7 x 7 each
    'ui12.png': (6, 8, LIGHT), 'ui13.png': (144, 16, GREY),  # 9 skill icons of 16 x 16
    'ui14.png': (20, 20, GREY), 'ui15.png': (10, 10, LIGHT), 'ui17.png': (8, 8, CLEAR),
    'ui18.png': (12, 12, CLEAR), 'ui19.png': (8, 8, CLEAR), 'ui21.png': (24, 24, CLEAR),
    'ui22.png': (150, 20, GREY), 'ui23.png': (8, 8, LIGHT), 'ui24.png': (8, 8, CLEAR),
}
for i in range(1, 6):
    images['a_rolehead0%d.png' % i] = (60, 80, GREY)   # portraits
for name, (w, h, c) in images.items():
    png(name, w, h, c)

# The label strip: nine blank cells of 80 x 20, each a different grey so the entries can be told apart.
png('cover_2.png', 80, 180, None, [(80 + 20 * (y // 20),) * 3 + (255,) for y in range(180)])

# A four-note MIDI tune (format 0), looped by the title screen.
track = b''
for note in (60, 64, 67, 72):
    track += b'\x00\x90' + bytes([note, 80]) + b'\x60\x80' + bytes([note, 0])
track += b'\x00\xff\x2f\x00'
midi = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track
with open(os.path.join(out, 'music0.mid'), 'wb') as f:
    f.write(midi)
