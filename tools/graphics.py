#!/usr/bin/env python3
"""Generates the game's animations (format A, /r/<id>.bin) and placeholder images (/r/<id>.png).

Format A (big-endian), read by ImageUtil.load with TileTableReader and ValueReader:
  u8 flags (bit0 loop, bit1 compact, bit2 packed image cells), s16 originX, s16 originY
  u8 frames x { u16 (compact) | u32 duration ms, u8 nodes x { u8 id, x, y, w, h },
                u8 parts x { s8 kind, ... } }
  u8 tracks x { u8 kind, u8 n x { u32 time ms, s8 flag (1 = linear to the next key), value } }
Compact: coordinates s8, sizes u8, otherwise s16. Part kinds: 1 image, 2 filled rectangle (x, y, w, h),
3 filled circle (cx, cy, r), 4 line (x1, y1, x2, y2), 5 collision circle (cx, cy, r), 6 ring (cx, cy, r,
thickness), 7 rectangle outline, 8 filled triangles. Track kinds: 0 tint (0x80 = 1.0), 1 x offset,
2 y offset, 3 scale (1024 = 1.0), 4 rotation (65536 = 360 degrees).
Run from the project root: python3 tools/graphics.py
"""
import math
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'r')


# ---- parts -----------------------------------------------------------------------------------------
def rect(col, x, y, w, h):
    return (2, col, x, y, w, h)


def outline(col, x, y, w, h):
    return (7, col, x, y, w, h)


def circle(col, cx, cy, r):
    return (3, col, cx, cy, r, 0)


def ring(col, cx, cy, r, thick):
    return (6, col, cx, cy, r, thick)


def line(col, x1, y1, x2, y2):
    return (4, col, x1, y1, x2, y2)


def collide(cx, cy, r):
    return (5, 0, cx, cy, r, 0)


def tris(col, *points):
    return (8, col) + tuple(points)


def image(x, y, ref, sub=0, trans=0, cells=1):
    return (1, x, y, ref, sub, trans, cells)


def mirror(part):
    """The part seen in a mirror (x -> -x)."""
    k = part[0]
    if k in (2, 7):
        return (k, part[1], -(part[2] + part[4]), part[3], part[4], part[5])
    if k in (3, 5, 6):
        return (k, part[1], -part[2], part[3], part[4], part[5])
    if k == 4:
        return (4, part[1], -part[2], part[3], -part[4], part[5])
    if k == 8:
        pts = list(part[2:])
        for i in range(0, len(pts), 2):
            pts[i] = -pts[i]
        return (8, part[1]) + tuple(pts)
    return part


def recolor(part, col):
    return part if part[0] in (1, 5) else (part[0], col) + tuple(part[2:])


# ---- encoding --------------------------------------------------------------------------------------
class Anim:
    def __init__(self, loop=False, compact=True, origin=(0, 0)):
        self.loop, self.compact, self.origin = loop, compact, origin
        self.frames, self.tracks = [], []

    def frame(self, ms, parts, nodes=()):
        self.frames.append((ms, list(parts), list(nodes)))
        return self

    def track(self, kind, keys):
        self.tracks.append((kind, keys))
        return self

    def encode(self):
        c = self.compact
        b = bytearray(struct.pack('>Bhh', (1 if self.loop else 0) | (2 if c else 0), *self.origin))
        b.append(len(self.frames))
        for ms, parts, nodes in self.frames:
            b += struct.pack('>H' if c else '>I', ms)
            b.append(len(nodes))
            for nid, x, y, w, h in nodes:
                b += struct.pack('>BbbBB' if c else '>Bhhhh', nid, x, y, w, h)
            b.append(len(parts))
            for p in parts:
                b += self.part(p)
        b.append(len(self.tracks))
        for kind, keys in self.tracks:
            b += struct.pack('>BB', kind, len(keys))
            for t, flag, v in keys:
                b += struct.pack('>Ib', t, flag)
                if kind in (0, 3, 4):
                    b += struct.pack('>I', v & 0xffffffff)
                elif kind in (1, 2):
                    b += struct.pack('>b' if c else '>h', v)
                elif kind == 5:
                    b += struct.pack('>h', v)
        return bytes(b)

    def part(self, p):
        c, k = self.compact, p[0]
        s = 'b' if c else 'h'
        if k == 1:
            _, x, y, ref, sub, trans, cells = p
            return struct.pack('>b' + s + s + 'BiB', 1, x, y, ((cells - 1) << 4) | trans, ref, sub)
        rgb = struct.pack('>bBBB', k, p[1] >> 16 & 255, p[1] >> 8 & 255, p[1] & 255)
        if k == 8:
            pts = p[2:]
            return rgb + struct.pack('>B', len(pts) // 6) + struct.pack('>' + s * len(pts), *pts)
        if not c:
            return rgb + struct.pack('>hhhh', *p[2:6])
        return rgb + struct.pack('>bbbb' if k == 4 else '>bbBB', *p[2:6])


def png(w, h, rgb):
    raw = b''.join(b'\0' + bytes([rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255]) * w for _ in range(h))

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b'')


# ---- art -------------------------------------------------------------------------------------------
ANIMS = {}
IMAGES = {196613: (120, 28, 0x1E3C78), 196618: (140, 30, 0xF08020)}

WHITE, BLACK = 0xFFFFFF, 0x000000


def digit_lines(d, hw, hh, col):
    """Seven-segment digit d centred on the anchor."""
    seg = {'a': (-hw, -hh, hw, -hh), 'b': (hw, -hh, hw, 0), 'c': (hw, 0, hw, hh), 'd': (-hw, hh, hw, hh),
           'e': (-hw, 0, -hw, hh), 'f': (-hw, -hh, -hw, 0), 'g': (-hw, 0, hw, 0)}
    on = ['abcdef', 'bc', 'abged', 'abgcd', 'fgbc', 'afgcd', 'afgedc', 'abc', 'abcdefg', 'abcdfg'][d]
    return [line(col, *seg[s]) for s in on]


def shadowed(parts):
    """The parts over a black copy moved by one pixel to the bottom right."""
    under = []
    for p in parts:
        q = list(recolor(p, BLACK))
        q[2] += 1
        q[3] += 1
        if q[0] == 4:
            q[4] += 1
            q[5] += 1
        under.append(tuple(q))
    return under + parts


def glyph_sheet(hw, hh, col, plus, bold=False):
    a = Anim()
    for d in range(10):
        ps = digit_lines(d, hw, hh, col)
        if bold:
            ps += [(4, col, p[2] + (1 if p[2] == p[4] else 0), p[3] + (1 if p[3] == p[5] else 0),
                    p[4] + (1 if p[2] == p[4] else 0), p[5] + (1 if p[3] == p[5] else 0)) for p in ps]
        a.frame(0, shadowed(ps))
    if plus:
        a.frame(0, shadowed([line(col, -hw, 0, hw, 0), line(col, 0, -hw, 0, hw)]))
    return a


# player, facing right; feet at y = 7 so that it stands on the surface with a radius of 8
SUIT, HELMET, VISOR, PACK, LEGS = 0xF08020, 0xE8E8F0, 0x2060C0, 0x909090, 0x303030


def astronaut(legs=((-2, 5, -2, 7), (1, 5, 1, 7)), arms=((0, 2, 3, 4),), dy=0, extra=(), col=None):
    ps = [rect(PACK, -5, 0 + dy, 2, 4), rect(SUIT, -3, 1 + dy, 6, 4), circle(HELMET, 0, -3 + dy, 4),
          rect(VISOR, 1, -5 + dy, 3, 3)]
    ps += [line(LEGS, *l) for l in legs] + [line(SUIT, a[0], a[1] + dy, a[2], a[3] + dy) for a in arms]
    ps += list(extra)
    return [recolor(p, col) for p in ps] if col is not None else ps


def player(frames, loop):
    """Right-facing and left-facing animations from (ms, parts) frames."""
    r, l = Anim(loop), Anim(loop)
    for ms, ps in frames:
        r.frame(ms, ps)
        l.frame(ms, [mirror(p) for p in ps])
    return l, r


WALK = [((-2, 5, -3, 7), (1, 5, 2, 7)), ((-2, 5, -2, 7), (1, 5, 1, 7)),
        ((-2, 5, -1, 7), (1, 5, 0, 7)), ((-2, 5, -2, 7), (1, 5, 1, 7))]
RUN = [((-2, 5, -5, 7), (1, 5, 4, 7)), ((-2, 5, -2, 7), (1, 5, 1, 7)),
       ((-2, 5, 1, 7), (1, 5, -2, 7)), ((-2, 5, -2, 7), (1, 5, 1, 7))]
FLAME = [tris(0xFFD020, -2, 7, 2, 7, 0, 12), tris(0xFF6010, -2, 7, 2, 7, 0, 10)]
TUCK = ((-2, 5, -3, 6), (1, 5, 2, 6))
UP = ((-3, 1, -5, -2), (3, 1, 5, -2))

ANIMS[1638408], ANIMS[1638409] = player([(500, astronaut()), (500, astronaut(dy=1))], True)
ANIMS[1638411], ANIMS[1638412] = player([(120, astronaut(legs=w)) for w in WALK], True)
ANIMS[1638418], ANIMS[1638419] = player([(80, astronaut(legs=w, arms=((0, 2, 4, 1),))) for w in RUN], True)
ANIMS[1638401], ANIMS[1638402] = player([(250, astronaut(legs=w)) for w in WALK[:2]], True)
ANIMS[1638413], ANIMS[1638414] = player([(100, astronaut(legs=TUCK, arms=UP))], True)
ANIMS[1638403], ANIMS[1638404] = player([(100, astronaut(col=0xFF3030 if i % 2 == 0 else None)) for i in range(4)],
                                        False)
ANIMS[1638405], ANIMS[1638406] = player([(150, astronaut(col=c)) for c in (0xFF3030, 0xB02020, 0x701010, 0x300808)],
                                        False)
ANIMS[1638407] = Anim(True).frame(100, astronaut(legs=TUCK, extra=FLAME[:1])) \
                           .frame(100, astronaut(legs=TUCK, extra=FLAME[1:]))
ANIMS[1638416] = Anim().frame(100, astronaut(legs=TUCK, dy=1)).frame(100, astronaut(legs=TUCK, extra=FLAME[1:])) \
                       .frame(100, astronaut(legs=TUCK, arms=UP, extra=FLAME[:1]))
ANIMS[1638415] = Anim(True).frame(80, astronaut(legs=TUCK, arms=UP, extra=FLAME[:1] + [line(WHITE, -6, 8, -6, 13)])) \
                           .frame(80, astronaut(legs=TUCK, arms=UP, extra=FLAME[1:] + [line(WHITE, 6, 8, 6, 13)]))
ANIMS[1638410] = Anim().frame(150, astronaut(legs=((-2, 5, -4, 7), (1, 5, 3, 7)), dy=1)).frame(150, astronaut())
ANIMS[1638417] = Anim().frame(200, astronaut(legs=((-2, 5, -2, 8), (1, 5, 1, 8)), arms=UP))

# HUD: combo badge (node 0 = tens, node 1 = units), digits, compass, score popup glyphs
ANIMS[1638421] = Anim().frame(200, [rect(0x802080, -14, -8, 28, 16), outline(0xFFC0FF, -14, -8, 28, 16),
                                    line(WHITE, -11, -2, -8, 1), line(WHITE, -11, 1, -8, -2)],
                              nodes=[(0, -2, 0, 0, 0), (1, 6, 0, 0, 0)]) \
    .track(3, [(0, 1, 1536), (200, 0, 1024)])
ANIMS[1638422] = glyph_sheet(2, 4, 0xFFE040, False, bold=True)
ANIMS[1638423] = Anim().frame(0, [tris(0xE0E0E0, 0, -3, 0, 3, -7, 0), tris(0xFF3030, 0, -3, 0, 3, 13, 0),
                                  circle(WHITE, 0, 0, 2)])
ANIMS[1638424] = Anim().frame(0, [circle(0x202840, 18, -18, 15), ring(0x8090C0, 18, -18, 15, 2),
                                  line(WHITE, 18, -31, 18, -28), line(WHITE, 31, -18, 28, -18),
                                  line(WHITE, 18, -5, 18, -8), line(WHITE, 5, -18, 8, -18)],
                              nodes=[(0, 18, -18, 0, 0)])
ANIMS[1638425] = glyph_sheet(2, 3, WHITE, True)

# world
ANIMS[196621] = Anim(True).frame(300, [line(WHITE, -2, 0, 2, 0), line(WHITE, 0, -2, 0, 2)]) \
                          .frame(300, [rect(WHITE, 0, 0, 1, 1)])
ANIMS[2162693] = Anim().frame(0, [circle(0x607890, 0, 0, 32), circle(0x4A5E74, -12, -10, 6),
                                  circle(0x4A5E74, 10, 8, 8), circle(0x4A5E74, 14, -14, 3),
                                  ring(0x3A4A5C, 0, 0, 32, 2), collide(0, 0, 32)])
ANIMS[2555905] = Anim(True).frame(600, [rect(0x141E46, -8, -8, 16, 16), outline(0x8CB4FF, -8, -8, 16, 16)],
                                  nodes=[(0, -8, -8, 16, 16)]) \
                           .frame(600, [rect(0x141E46, -8, -8, 16, 16), outline(0xC8DCFF, -8, -8, 16, 16)],
                                  nodes=[(0, -8, -8, 16, 16)])


def ring_pickup(col):
    a = Anim(True)
    for i in range(4):
        ang = math.radians(i * 90 - 45)
        a.frame(120, [ring(col, 0, 0, 6, 2), rect(WHITE, round(5 * math.cos(ang)), round(5 * math.sin(ang)), 2, 2)])
    return a


ANIMS[851968] = ring_pickup(0xFFD030)
ANIMS[851969] = ring_pickup(0x40A0FF)
ANIMS[851970] = ring_pickup(0x40E060)
ANIMS[851971] = Anim()
for i, (r, t, c) in enumerate([(6, 2, 0xFFD030), (9, 2, 0xFFE070), (12, 1, 0xFFF0A0), (15, 1, 0xFFFFE0)]):
    ANIMS[851971].frame(70, [ring(c, 0, 0, r, t)])
ANIMS[851972] = Anim()
for r in (3, 6, 9, 12):
    ANIMS[851972].frame(70, [line(0xFFF080, -r, 0, -r // 2, 0), line(0xFFF080, r // 2, 0, r, 0),
                             line(0xFFF080, 0, -r, 0, -r // 2), line(0xFFF080, 0, r // 2, 0, r)])


def walker(frame):
    legs = [(-4, 5, -6, 8), (4, 5, 6, 8)] if frame == 0 else [(-4, 5, -3, 8), (4, 5, 3, 8)]
    return [line(0x601010, *l) for l in legs] + [
        tris(0xFF9040, -5, -3, -3, -8, -1, -4, 1, -4, 3, -8, 5, -3), circle(0xD03030, 0, 1, 6),
        circle(WHITE, -3, -1, 2), rect(BLACK, -4, -2, 1, 2)]


ANIMS[1966080] = Anim(True).frame(200, walker(0)).frame(200, walker(1))
ANIMS[1966081] = Anim(True).frame(200, [mirror(p) for p in walker(0)]).frame(200, [mirror(p) for p in walker(1)])


def burst(steps, scale, ms):
    a = Anim()
    for i in range(steps):
        r = scale * (i + 2)
        c = [0xFFFFA0, 0xFFE040, 0xFFA020, 0xFF6010, 0xC03010, 0x802010, 0x601010, 0x401010][i * 8 // steps]
        ps = [circle(c, 0, 0, max(1, r - 2 * i * scale // steps))]
        for k in range(6):
            ang = math.radians(k * 60 + i * 10)
            x, y = round(r * 1.4 * math.cos(ang)), round(r * 1.4 * math.sin(ang))
            ps.append(line(0xFFD060, round(x * 0.6), round(y * 0.6), x, y))
        ps.append(ring(0xFFFFFF if i < steps // 2 else c, 0, 0, r + scale, 1))
        a.frame(ms, ps)
    return a


ANIMS[1966082] = burst(5, 2, 80)
ANIMS[2293760] = burst(6, 4, 100)
ANIMS[2293761] = burst(8, 5, 100)


def armoured(frame):
    eye = 0xFF2020 if frame == 0 else 0xFF8080
    return [tris(0xC0C8D0, -6, -4, -4, -9, -2, -4, -1, -4, 1, -9, 3, -4, 3, -4, 5, -9, 7, -4),
            rect(0x707880, -7, -4, 14, 10), outline(0xC0C8D0, -7, -4, 14, 10), rect(eye, -5, -1, 3, 2),
            line(0x303030, -5, 6, -6 + frame, 8), line(0x303030, 5, 6, 6 - frame, 8)]


ANIMS[1900546] = Anim(True).frame(250, armoured(0)).frame(250, armoured(1))
ANIMS[786435] = Anim(True).frame(80, [circle(0xFFA020, 0, 0, 3), circle(WHITE, 0, 0, 1)]) \
                          .frame(80, [ring(0xFF6010, 0, 0, 4, 1), circle(0xFFA020, 0, 0, 3), circle(WHITE, 0, 0, 1)])
ANIMS[1507328] = Anim(True).frame(300, [tris(0x40E0FF, 0, -7, 5, 0, -5, 0), tris(0x2090C0, -5, 0, 5, 0, 0, 7),
                                        line(WHITE, -2, -3, 0, -5)]) \
                           .frame(300, [tris(0x80F0FF, 0, -7, 5, 0, -5, 0), tris(0x2090C0, -5, 0, 5, 0, 0, 7),
                                        line(WHITE, 1, -4, 2, -2), rect(WHITE, 4, -6, 1, 1)])
ANIMS[1507329] = Anim(True)
for i in range(3):
    ANIMS[1507329].frame(150, [ring([0xA040FF, 0xC060FF, 0x8020E0][i], 0, 0, 10, 2),
                               ring([0xFF80FF, 0xFFA0FF, 0xE060E0][i], 0, 0, 6, 1), circle(WHITE, 0, 0, 3),
                               line(0xFFC0FF, 0, -9, 0, -4), line(0xFFC0FF, 0, 4, 0, 9)])
ANIMS[1507329].track(4, [(0, 1, 0), (450, 0, 65536)])
ANIMS[2228224] = Anim(True).frame(250, [line(0xC0C0C0, 0, 8, 0, -10), tris(0x40FF60, 0, -10, 9, -7, 0, -4)]) \
                           .frame(250, [line(0xC0C0C0, 0, 8, 0, -10), tris(0x40FF60, 0, -10, 8, -6, 0, -4)])
ANIMS[2424832] = Anim(True).frame(1000, [ring(0x502070, 0, 0, 9, 3), circle(0x200830, 0, 0, 5),
                                         line(0xA060E0, 0, -9, 0, -5), line(0xA060E0, 0, 9, 0, 5)]) \
    .track(4, [(0, 1, 0), (1000, 0, 65536)])
ANIMS[2490368] = Anim(True).frame(800, [tris(0xFFD030, 0, -6, 5, -1, -5, -1, -5, -1, 5, -1, 0, 6),
                                        tris(0xFFF0A0, 0, -6, 2, -1, -2, -1), rect(WHITE, -3, -3, 1, 1)]) \
    .track(2, [(0, 1, 0), (400, 1, -3), (800, 0, 0)])


# intros, drawn at the centre of a white screen; the blank last frame ends them
def intro1():
    a = Anim()
    for i in range(8):
        ang = math.radians(i * 45 - 90)
        a.frame(350, [image(-60, 30, 196613), circle(0x3C78C8, 0, -10, 26), ring(0xF0B428, 0, -10, 34, 2),
                      circle(0xF0B428, round(34 * math.cos(ang)), -10 + round(34 * math.sin(ang)), 5),
                      rect(WHITE, -44, 41, 20, 6), rect(WHITE, -18, 41, 36, 6), rect(WHITE, 24, 41, 20, 6)])
    a.frame(0, [])
    a.track(3, [(0, 1, 256), (700, 0, 1024)])
    a.track(0, [(0, 1, 0xFF000000), (700, 0, 0xFF808080)])
    return a


def intro2():
    a = Anim(compact=False)
    stars = [[rect(0x8090C0, x, y, 2, 2) for x, y in pts] for pts in
             ([(-70, -20), (-40, -95), (30, -60), (75, -10), (-20, -40), (55, -100)],
              [(-60, -60), (-10, -100), (40, -30), (70, -70), (-75, 10), (10, -75)])]
    sky = [rect(0x101830, -88, -110, 176, 220)]
    world = [circle(0x3CA050, 0, 90, 60), circle(0x2C8040, -20, 70, 8), circle(0x2C8040, 25, 100, 12)]
    hero = [(p[0], p[1]) + tuple(v * 3 for v in p[2:]) for p in astronaut()]
    hero = [(p[0], p[1], p[2], p[3] + 9, p[4], p[5] + (9 if p[0] == 4 else 0)) for p in hero]
    def title(y):
        return [image(-70, y, 196618), rect(WHITE, -58, y + 12, 30, 6), rect(WHITE, -22, y + 12, 44, 6),
                rect(WHITE, 28, y + 12, 30, 6)]
    for y in (-170, -150, -130, -110, -95, -85):
        a.frame(100, sky + stars[0] + world + hero + title(y))
    for i in range(4):
        a.frame(600, sky + stars[i % 2] + world + hero + title(-85))
    a.frame(0, [])
    return a


ANIMS[196613] = intro1()
ANIMS[196618] = intro2()


def main():
    os.makedirs(OUT, exist_ok=True)
    for rid, anim in sorted(ANIMS.items()):
        with open(os.path.join(OUT, '%d.bin' % rid), 'wb') as f:
            f.write(anim.encode())
    for rid, (w, h, col) in sorted(IMAGES.items()):
        with open(os.path.join(OUT, '%d.png' % rid), 'wb') as f:
            f.write(png(w, h, col))


if __name__ == '__main__':
    main()
