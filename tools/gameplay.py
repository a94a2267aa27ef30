#!/usr/bin/env python3
"""Writes the stage data (gameplay area) into src/main/resources/r/<id>.bin.

Layouts are the ones the readers read (all big-endian, "int" = 4 bytes):
  stage chunk (ChunkLoader)   int intro script, 4 skipped, int required count, s8 n, n x int counted events,
                              u8 flight allowed, int enemy target (score row 1), u8 m, m x (int resource, u8 kind)
  Section (SectionLoader)     8 skipped, int colour 1, int colour 2, u8 flag, 8 skipped, s16 0 (no blocks)
  AnimLayer                   8 skipped, u8 tinted, int tint, 8 skipped, s16 n, n x (u8 tag, record):
                              tag 0 planet (PlanetRecord), tag 1 decoration (ByteRecord)
  LevelLayout                 8 skipped, u8 tinted, int tint, 8 skipped, s16 n, n x (u8 type, record):
                              0 player (ImageHeader), 1 pickup (ObjectHeader), 3 walker (SpriteDefinition),
                              4 armoured enemy (EnemySpriteData), 5 emitter (FrameHeader), 6 trigger (Button)
  tile list 6750213 (TileMap) u8 rows, per row u8 n, u8 w, u8 h, n x int animation id
A stage uses four consecutive ids: the chunk (Stages.ids) and chunk+1..+3 for its Section, AnimLayer and
LevelLayout, one three-layer panel.

Positions are editor units (world pixels = 2.5 x unit); radii are pixels. To add a stage, append an entry to
STAGES with the sprite ids, events and planet ids its StoryEvents scripts look up.
"""
import math
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'r')

# animation ids with art (GRAPHICS ships them)
PLANET = -1            # -> 2162693, the default planet (radius 32 px at 100 %)
RING, RING_BURST = 851969, 851970
ITEM, ITEM_BURST = 1507328, 851972
EXIT_OBJECT = 1507329
WALKER_LEFT, WALKER_RIGHT = 1966080, 1966081
ARMOURED = 1900546
SHOT = 786435
EXIT_MARKER = 2228224
SPAWNER = 2424832
GREY = 0x808080


def i32(v):
    return struct.pack('>i', v)


def u8(v):
    return struct.pack('>B', 1 if v is True else 0 if v is False else v)


# ---- AnimLayer records -------------------------------------------------------------------------------
def planet(x, y, pid, gravity=1000, land=0, stomp=0, rgb=GREY, scale=100, anim=PLANET,
           enabled=True, pulls_player=True, pulls_enemies=True, pulls_items=True):
    """PlanetRecord: tag 0 (45 bytes)."""
    return (u8(0) + i32(x) + i32(y) + i32(pid) + u8(enabled) + u8(pulls_player) + u8(pulls_enemies)
            + u8(pulls_items) + i32(gravity) + i32(land) + i32(stomp) + i32(rgb) + i32(scale) + b'\0' * 5
            + i32(anim))


def decoration(x, y, sid, anim, kind=1, radius=8, rgb=GREY, active=True, additive=False):
    """ByteRecord: tag 1 (30 bytes). kind 1 stands on the last planet before it, 2 sits on its centre."""
    return (u8(1) + i32(x) + i32(y) + i32(sid) + u8(active) + i32(radius) + i32(kind) + i32(rgb) + i32(anim)
            + u8(additive))


# ---- LevelLayout records -----------------------------------------------------------------------------
def player(x, y, sid=0, radius=8, face_left=False, rgb=GREY):
    """ImageHeader: type 0 (29 bytes)."""
    return u8(0) + i32(x) + i32(y) + i32(sid) + u8(True) + i32(radius) + i32(radius) + i32(0 if face_left else 1) + i32(rgb)


def pickup(x, y, sid=-1, event=0, energy=0, points=0, anim=ITEM, die=ITEM_BURST, radius=8, gravity=False,
           active=True, rgb=GREY, additive=False):
    """ObjectHeader: type 1 (43 bytes). energy > 0: ring; points > 0: point item; neither: plain object."""
    return (u8(1) + i32(x) + i32(y) + i32(sid) + i32(event) + u8(active) + u8(gravity) + i32(radius) + i32(energy)
            + i32(points) + i32(rgb) + i32(anim) + i32(die) + u8(additive))


def walker(x, y, sid=-1, event=0, points=50, speed=4000, radius=8, face_left=True, shot_every=0,
           windup=400, recover=400, shot_radius=4, shot_distance=14, shot_angle=0, shot_speed=4000,
           shot_life=1500, armoured=False, rgb=GREY, active=True):
    """SpriteDefinition (type 3) or EnemySpriteData (type 4, armoured art): 100 bytes."""
    left, right = (ARMOURED, ARMOURED) if armoured else (WALKER_LEFT, WALKER_RIGHT)
    return (u8(4 if armoured else 3) + i32(x) + i32(y) + i32(sid) + i32(event) + u8(active) + u8(True) + u8(True)
            + i32(radius) + i32(0 if face_left else 1) + i32(points) + i32(rgb) + i32(left)
            + i32(right) + i32(-1) * 4 + i32(speed) + i32(windup) + i32(recover) + i32(shot_every)
            + i32(SHOT) + i32(shot_radius) + i32(shot_distance) + i32(shot_angle) + i32(shot_speed)
            + i32(shot_life) + u8(False))


def emitter(x, y, every, angle, speed, sid=-1, event=2, gem_event=0, radius=8):
    """FrameHeader: type 5 (37 bytes). Fires event (2 = floating bonus gem) every `every` ms."""
    return (u8(5) + i32(x) + i32(y) + i32(sid) + i32(event) + i32(gem_event) + u8(True) + i32(radius)
            + i32(every) + i32(angle) + i32(speed))


def trigger(x, y, sid, event, radius=8, every=0, heading=0, speed=0, anim=-1, active=True, collidable=True):
    """Button: type 6 (38 bytes). Fires event on contact (and every `every` ms when > 0)."""
    return (u8(6) + i32(x) + i32(y) + i32(sid) + i32(event) + u8(active) + u8(collidable) + i32(radius)
            + i32(every) + i32(heading) + i32(speed) + i32(anim))


# ---- files -------------------------------------------------------------------------------------------
def header_list(records, tinted=False, tint=0):
    return b'\0' * 8 + u8(tinted) + i32(tint) + b'\0' * 8 + struct.pack('>h', len(records)) + b''.join(records)


def section(color1, color2):
    return b'\0' * 8 + i32(color1) + i32(color2) + u8(0) + b'\0' * 8 + struct.pack('>h', 0)


def chunk(stage, first_layer):
    counted = stage.get('counted', [])
    return (i32(stage['intro']) + b'\0' * 4 + i32(stage.get('required', 0)) + u8(len(counted))
            + b''.join(i32(e) for e in counted) + u8(stage.get('flight', False)) + i32(stage.get('enemies', 0))
            + u8(3) + i32(first_layer) + u8(0) + i32(first_layer + 1) + u8(1) + i32(first_layer + 2) + u8(2))


def tile_list(rows):
    out = u8(len(rows))
    for ids in rows:
        out += u8(len(ids)) + u8(0) + u8(0) + b''.join(i32(i) for i in ids)
    return out


# ---- the stages ------------------------------------------------------------------------------------------
def on(p, ang, lift=0):
    """Editor position at angle ang (degrees, y down) from the centre of planet p = (x, y, scale), lift px above
    its surface (negative: below it, so that a kind-1 decoration is pushed out onto the surface there)."""
    d = (32 * p[2] / 100 + lift) / 2.5
    return round(p[0] + d * math.cos(math.radians(ang))), round(p[1] + d * math.sin(math.radians(ang)))


def orb(p, pid, **kw):
    """The planet p = (x, y, scale) with trigger id pid."""
    return planet(p[0], p[1], pid, scale=p[2], **kw)


def item(p, ang, sid, lift=6):
    """A counted objective item (100 points, event = its sprite id) on planet p."""
    return pickup(*on(p, ang, lift), sid=sid, event=sid, points=100, gravity=True)


def ring(p, ang, lift=22):
    """An energy ring floating above planet p."""
    return pickup(*on(p, ang, lift), energy=1, anim=RING, die=RING_BURST)


def exit_at(p, ang, sid):
    """The exit (sprite and event sid) floating over planet p, hidden until the script shows it."""
    return pickup(*on(p, ang, 10), sid=sid, event=sid, anim=EXIT_OBJECT, die=RING_BURST, radius=10, active=False)


def mark(p, ang, sid, anim=SPAWNER, active=True, kind=1):
    """A decoration standing on planet p (the last planet before it in the layer)."""
    return decoration(*on(p, ang, -4), sid=sid, anim=anim, kind=kind, active=active)


# Stage 1 (script 1001): start on the home planet, the exit (sprite/event 1002, highlighted) waits on the far
# planet; camera tour over sprite 1004 (marker on the far planet) and 1009 (the walker); 6666 = start marker.
STAGES = [
    dict(index=0, chunk=6553601, intro=1001, flight=True, enemies=2, colors=(0x102050, 0x000010),
         planets=[
             planet(0, 0, 1, scale=150),                       # home planet, radius 48 px
             decoration(0, -20, 6666, SPAWNER),                # start marker, removed by the intro
             planet(48, -28, 2, scale=125, rgb=0x80A0FF),      # far planet, radius 40 px, 50 px apart
             decoration(48, -28, 1004, EXIT_MARKER, kind=2),   # marker on the far planet
         ],
         blocks=[
             player(0, -22),
             walker(0, 24, sid=1009, speed=4000),                           # patrols the home planet
             pickup(-24, -12, energy=1, anim=RING, die=RING_BURST),         # energy rings float above it
             pickup(24, 12, energy=1, anim=RING, die=RING_BURST),
             pickup(-22, 4, points=100, gravity=True),                      # point items on the surface
             pickup(10, 22, points=100, gravity=True),
             pickup(66, -6, points=100, gravity=True),
             walker(48, -48, speed=3000, face_left=False, shot_every=3000),  # shoots along the far planet
             pickup(66, -40, sid=1002, event=1002, anim=EXIT_OBJECT, die=RING_BURST, radius=10,
                    gravity=True),                                           # the exit, on the far planet
             emitter(24, -48, 4000, 30, 1500),                              # floating bonus gems
         ]),
]

# Stage 2 (script 2001): collect the four items 2002 (HUD n / 4); then planet 1010 appears with the exit 2010.
# 2080 = the intro's camera target.
H, A, X = (0, 0, 150), (51, 0, 125), (-43, -22, 100)
STAGES.append(dict(
    index=1, chunk=6553605, intro=2001, required=4, counted=[2002], enemies=1, colors=(0x203060, 0x000018),
    planets=[orb(H, 1), orb(A, 2, rgb=0xA0C080), mark(A, 0, 2080), orb(X, 1010, enabled=False, rgb=0xC0A0FF)],
    blocks=[player(*on(H, 270, 8)),
            item(H, 150, 2002), item(H, 60, 2002), item(A, 270, 2002), item(A, 90, 2002),
            walker(*on(A, 0, 8), speed=3000),
            ring(H, 220),
            exit_at(X, 200, 2010)]))

# Stage 3 (script 3001, flight): orbit, let go and dive onto a planet (ground-pound: event 3003 on the home planet,
# marked by 3002, 3004 on the far one): three rings burst out and planet 1010 appears next to home with the exit
# 3100 (3080). The far planet with its bonus items is reached only by flight; home pulls weakly, for long flights.
H, A, X = (0, 0, 150), (110, -50, 125), (10, 47, 100)
STAGES.append(dict(
    index=2, chunk=6553609, intro=3001, flight=True, enemies=2, colors=(0x302050, 0x080010),
    planets=[orb(H, 1, stomp=3003, gravity=700), mark(H, 300, 3002), orb(A, 3, stomp=3004, rgb=0xFFB060),
             orb(X, 1010, enabled=False, rgb=0xC0A0FF)],
    blocks=[player(*on(H, 270, 8)),
            walker(*on(H, 180, 8), speed=3000), walker(*on(A, 330, 8), speed=3500, face_left=False),
            pickup(*on(A, 30, 6), points=100, gravity=True), pickup(*on(A, 150, 6), points=100, gravity=True),
            pickup(*on(A, 240, 6), points=100, gravity=True), ring(H, 30),
            exit_at(X, 90, 3100)]))

# Stage 4 (script 4001): five items 4003; then the planets 4010 (camera on 4050) and 4000 with the exit 4100
# appear as stepping stones. 4002 = the intro's camera target.
H, A, C, X = (0, 0, 150), (50, 18, 125), (90, -2, 100), (120, -31, 100)
STAGES.append(dict(
    index=3, chunk=6553613, intro=4001, required=5, counted=[4003], enemies=2, colors=(0x104040, 0x000808),
    planets=[orb(H, 1), orb(A, 2, rgb=0xE0A080), mark(A, 300, 4002),
             orb(C, 4010, enabled=False, rgb=0xA0E0FF), mark(C, 270, 4050, anim=EXIT_MARKER),
             orb(X, 4000, enabled=False, rgb=0xC0A0FF)],
    blocks=[player(*on(H, 200, 8)),
            item(H, 90, 4003), item(H, 300, 4003), item(A, 330, 4003), item(A, 60, 4003), item(A, 150, 4003),
            walker(*on(H, 20, 8), speed=3000),
            walker(*on(A, 250, 8), speed=2500, face_left=False, shot_every=3000),
            ring(A, 0), ring(H, 150),
            exit_at(X, 300, 4100)]))

# Stage 5, boss (script 5001): the boss 1111 sits in its planet, which fires 5002 on every landing. One landing
# raises the flags 5400-5402 over the weak points still standing; the next one hits the weak point 5300 (bottom),
# 5301 (upper left) or 5302 (right) if the player lands there, and each hit wakes the attack timer 5100, which drops
# the walkers 5101 (first hit) or the armoured 5102 (second hit) round the player. The third hit blows the boss up.
# In stages 5-9 flight is allowed: an armoured enemy falls only to a dive.
B = (0, 0, 200)
WEAK = (90, 202, 337)
STAGES.append(dict(
    index=4, chunk=6619137, intro=5001, flight=True, enemies=10, colors=(0x401010, 0x100000),
    planets=[orb(B, 5, land=5002, stomp=5002, rgb=0xC06050), mark(B, 0, 1111, anim=ARMOURED, kind=2)]
            + [mark(B, a, 5200 + i) for i, a in enumerate(WEAK)]
            + [mark(B, a, 5300 + i, anim=ITEM) for i, a in enumerate(WEAK)]
            + [mark(B, a, 5400 + i, anim=EXIT_MARKER, active=False) for i, a in enumerate(WEAK)],
    blocks=[player(*on(B, 270, 8)),
            trigger(*on(B, 270, 30), 5100, 5100, every=600, active=False, collidable=False),
            walker(*on(B, 180, 8), sid=5101, speed=3000, active=False),
            walker(*on(B, 0, 8), sid=5102, speed=2000, armoured=True, active=False),
            ring(B, 225, 30), ring(B, 315, 30), ring(B, 45, 30)]))

# Stage 6 (script 6001): camera over 6020 and the walker 6002, start marker 6666; six items 6005; then the planets
# 4010 (camera on 6040) and 6000 with the exit 6100 appear.
H, A, B, C, X = (0, 0, 150), (52, 14, 125), (-30, 46, 125), (98, 0, 100), (126, 26, 100)
STAGES.append(dict(
    index=5, chunk=6619141, intro=6001, flight=True, required=6, counted=[6005], enemies=3, colors=(0x102848, 0x000010),
    planets=[orb(H, 1), mark(H, 250, 6666), orb(A, 2, rgb=0xE0C070), orb(B, 3, rgb=0x90B0E0), mark(B, 120, 6020),
             orb(C, 4010, enabled=False, rgb=0xA0E0FF), mark(C, 270, 6040, anim=EXIT_MARKER),
             orb(X, 6000, enabled=False, rgb=0xC0A0FF)],
    blocks=[player(*on(H, 270, 8)),
            item(H, 150, 6005), item(H, 30, 6005), item(A, 300, 6005), item(A, 60, 6005),
            item(B, 90, 6005), item(B, 200, 6005),
            walker(*on(A, 0, 8), sid=6002, speed=3500),
            walker(*on(B, 30, 8), speed=3000, face_left=False, shot_every=2500),
            walker(*on(H, 100, 8), speed=2000, armoured=True),
            ring(A, 330), ring(B, 250), emitter(*on(H, 330, 60), 4000, 210, 1500),
            exit_at(X, 330, 6100)]))

# Stage 7 (script 7001): six items 7005 and three bonus items; touching the switch 7003 frees three rings once; then
# the planets 4010 (camera on 7040) and 1010 with the exit 7100 appear. 7002 = the intro's camera target.
H, A, B, C, X = (0, 0, 150), (50, -20, 125), (-20, 50, 125), (96, -34, 100), (104, 10, 100)
STAGES.append(dict(
    index=6, chunk=6619145, intro=7001, flight=True, required=6, counted=[7005], enemies=3, colors=(0x183018, 0x000800),
    planets=[orb(H, 1), orb(A, 2, rgb=0xF0A0A0), mark(A, 320, 7002), orb(B, 3, rgb=0xA0A0F0),
             orb(C, 4010, enabled=False, rgb=0xA0E0FF), mark(C, 300, 7040, anim=EXIT_MARKER),
             orb(X, 1010, enabled=False, rgb=0xC0A0FF)],
    blocks=[player(*on(H, 250, 8)),
            item(H, 60, 7005), item(H, 180, 7005), item(A, 270, 7005), item(A, 30, 7005),
            item(B, 60, 7005), item(B, 150, 7005),
            pickup(*on(H, 0, 6), points=100, gravity=True), pickup(*on(A, 150, 6), points=100, gravity=True),
            pickup(*on(B, 270, 6), points=100, gravity=True),
            trigger(*on(H, 300, 6), 7003, 7003, radius=9, anim=SPAWNER),
            walker(*on(A, 90, 8), speed=3500, shot_every=3000),
            walker(*on(B, 0, 8), speed=3500, face_left=False),
            walker(*on(H, 120, 8), speed=2000, armoured=True),
            exit_at(X, 30, 7100)]))

# Stage 8 (script 8001): seven items 8005 on four planets; then the planets 4010 (camera on 8040) and 8000 with
# the exit 8100 appear. 8002 = the intro's camera target.
H, A, B, D, C, X = (0, 0, 150), (50, 16, 125), (4, 52, 100), (-46, 24, 100), (96, 34, 100), (100, 78, 100)
STAGES.append(dict(
    index=7, chunk=6684674, intro=8001, flight=True, required=7, counted=[8005], enemies=4, colors=(0x381830, 0x080008),
    planets=[orb(H, 1), orb(A, 2, rgb=0xD0D080), orb(B, 3, rgb=0x80D0D0), mark(B, 90, 8002),
             orb(D, 4, rgb=0xD090D0),
             orb(C, 4010, enabled=False, rgb=0xA0E0FF), mark(C, 330, 8040, anim=EXIT_MARKER),
             orb(X, 8000, enabled=False, rgb=0xC0A0FF)],
    blocks=[player(*on(H, 270, 8)),
            item(H, 200, 8005), item(A, 300, 8005), item(A, 40, 8005), item(B, 60, 8005), item(B, 160, 8005),
            item(D, 150, 8005), item(D, 240, 8005),
            walker(*on(A, 120, 8), speed=3500, shot_every=2500),
            walker(*on(B, 0, 8), speed=3000),
            walker(*on(D, 300, 8), speed=3000, face_left=False, shot_every=3000),
            walker(*on(H, 60, 8), speed=2500, armoured=True),
            ring(H, 320), ring(B, 110), ring(D, 190),
            emitter(*on(A, 0, 60), 3500, 180, 1500),
            exit_at(X, 60, 8100)]))

# Stage 9 (script 9001): eight crystals 9005 (the first one is the intro's camera target); landing on the planets
# that fire 9003 and 9004 frees rings once each; the last crystal shows the switch 9010, and touching it shows
# planet 9000 with the exit 9100.
H, A, B, D, X = (0, 0, 150), (52, -10, 125), (10, 54, 125), (-50, 24, 100), (-28, -48, 100)
STAGES.append(dict(
    index=8, chunk=6684678, intro=9001, flight=True, required=8, counted=[9005], enemies=4, colors=(0x102030, 0x000008),
    planets=[orb(H, 1), orb(A, 2, land=9003, rgb=0xF0C080), orb(B, 3, land=9004, rgb=0x80F0C0),
             orb(D, 4, rgb=0xC0C0F0), orb(X, 9000, enabled=False, rgb=0xC0A0FF)],
    blocks=[player(*on(H, 270, 8)),
            item(A, 300, 9005), item(H, 160, 9005), item(A, 30, 9005), item(A, 120, 9005),
            item(B, 20, 9005), item(B, 130, 9005), item(D, 100, 9005), item(D, 220, 9005),
            trigger(*on(H, 220, 6), 9010, 9010, radius=9, anim=SPAWNER, active=False),
            walker(*on(A, 210, 8), speed=3500, shot_every=2500),
            walker(*on(B, 270, 8), speed=3500, face_left=False),
            walker(*on(D, 0, 8), speed=3000, shot_every=3000),
            walker(*on(H, 60, 8), speed=2500, armoured=True),
            emitter(*on(B, 60, 60), 3500, 240, 1500),
            exit_at(X, 270, 9100)]))

# Stage 10, final boss (script 10001): the boss 1111 sits in the middle planet, its parts 10201-10203 face the
# planets 10011-10013. The timer 10002 sends the first wave of five walkers (copies of 10101-10105, event 10199,
# 100 points each) after five seconds; knocking out the five opens a weak point: timer 10301/10302/10303 makes its
# planet blink (10311-10313 mark it for a second) and landing on it (or diving onto it) fires 10011/10012/10013
# (10999). The first two hits send the next wave (and show the energy rings 10667, then 10668 and 10669 with the
# crystal 10204); the third wakes 10500, which blows the boss up.
B = (0, 0, 175)
W = [(0, -52, 100), (45, 26, 100), (-45, 26, 100)]
STAGES.append(dict(
    index=9, chunk=6750209, intro=10001, enemies=15, colors=(0x300818, 0x080000),
    planets=[orb(B, 10000, rgb=0xC05060), mark(B, 0, 1111, anim=ARMOURED, kind=2),
             mark(B, 270, 10201), mark(B, 30, 10202), mark(B, 150, 10203),
             mark(B, 210, 10204, anim=ITEM, active=False)]
            + sum([[orb(w, 10011 + i, land=10011 + i, stomp=10011 + i, rgb=0xC0C0C0),
                    mark(w, (270, 30, 150)[i], 10311 + i, anim=EXIT_MARKER, active=False)]
                   for i, w in enumerate(W)], []),
    blocks=[player(*on(B, 100, 8)),
            trigger(*on(B, 100, 40), 10002, 10002, every=2500, collidable=False)]
           + [trigger(*W[i][:2], 10301 + i, 10301 + i, every=500, active=False, collidable=False) for i in range(3)]
           + [walker(*on(p, a, 8), sid=10101 + i, points=100, speed=3000, face_left=i % 2 == 0, active=False)
              for i, (p, a) in enumerate([(B, 330), (B, 210), (W[0], 0), (W[1], 90), (W[2], 180)])]
           + [pickup(*on(w, a, 22), sid=10667 + i, energy=1, anim=RING, die=RING_BURST, active=False)
              for i, (w, a) in enumerate([(W[0], 180), (W[1], 300), (W[2], 240)])]
           + [trigger(*on(B, 100, 40), 10500, 10500, every=1500, active=False, collidable=False),
              ring(B, 60, 30), ring(B, 300, 30), ring(W[1], 30), ring(W[2], 150)]))

# global preload list (GameEngine op 0, Tile.load)
TILES = [[2162693, EXIT_MARKER, SPAWNER, 2490368]]


def main():
    os.makedirs(OUT, exist_ok=True)

    def write(res, data):
        with open(os.path.join(OUT, '%d.bin' % res), 'wb') as f:
            f.write(data)

    for stage in STAGES:
        cid = stage['chunk']
        write(cid, chunk(stage, cid + 1))
        write(cid + 1, section(*stage['colors']))
        write(cid + 2, header_list(stage['planets']))
        write(cid + 3, header_list(stage['blocks']))
    write(6750213, tile_list(TILES))


if __name__ == '__main__':
    main()
