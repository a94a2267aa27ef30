#!/usr/bin/env python3
"""Generates the framework's resources in src/main/resources/r:
  196611.bin  link table of the More games pages: u8 count, then count rows of four s32
              (body text id, title text id, image id, image id; 0 = no image)
  196609.png  left arrow, 196610.png right arrow (plain-colour placeholders)
  131072.mid  menu / level music (looped), 196608.mid  short test sound (sound switched on)
Run from the project root: python3 tools/framework.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'r')

# one row per link of the JAD's More-Games-Links (texts 156-161 in texts.txt)
LINKS = [(159, 156, 0, 0), (160, 157, 0, 0), (161, 158, 0, 0)]


def png(w, h, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xFFFFFFFF)
    rows = b''.join(b'\x00' + bytes(rgb) * w for _ in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def midi(notes, tempo=500000):
    """Format 0, one track, 96 ticks per quarter; notes = [(key, ticks)]."""
    ev = b'\x00\xff\x51\x03' + tempo.to_bytes(3, 'big') + b'\x00\xc0\x00'
    for key, ticks in notes:
        ev += b'\x00\x90' + bytes([key, 100]) + var(ticks) + b'\x80' + bytes([key, 0])
    ev += b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + ev


def var(n):
    out = [n & 0x7F]
    while n > 0x7F:
        n >>= 7
        out.insert(0, (n & 0x7F) | 0x80)
    return bytes(out)


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def main():
    os.makedirs(OUT, exist_ok=True)
    write('196611.bin', bytes([len(LINKS)]) + b''.join(struct.pack('>4i', *row) for row in LINKS))
    write('196609.png', png(8, 14, (255, 200, 0)))
    write('196610.png', png(8, 14, (255, 200, 0)))
    write('131072.mid', midi([(60, 96), (64, 96), (67, 96), (72, 192), (67, 96), (64, 96), (62, 192)]))
    write('196608.mid', midi([(76, 48)]))


if __name__ == '__main__':
    main()
