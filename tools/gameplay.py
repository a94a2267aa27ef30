#!/usr/bin/env python3
"""Writes the stage data (gameplay area) into src/main/resources/r/<id>.bin.

Layouts are the ones the readers read (all big-endian, "int" = 4 bytes):
  stage chunk (ChunkLoader)   int intro script, 4 skipped, int required count, s8 n, n x int counted events,
                              u8 flight allowed, int enemy target (score row 1), u8 m, m x (int resource, u8 kind)
  Section (SectionLoader)     8 skipped, int colour 1, int colour 2, u8 flag, 8 skipped, s16 0 (no blocks)
  AnimLayer                   8 skipped, u8 tinted, int tint, 8 skipped, s16 n, n x (u8 tag, record):
                              tag 0 planet (HeaderReaderA), tag 1 decoration (ByteRecord)
  LevelLayout                 8 skipped, u8 tinted, int tint, 8 skipped, s16 n, n x (u8 type, record):
                              0 player (ImageHeader), 1 pickup (ObjectHeader), 3 walker (SpriteDefinition),
                              4 armoured enemy (EnemySpriteData), 5 emitter (FrameHeader), 6 trigger (Button)
  tile list 6750213 (TileMap) u8 rows, per row u8 n, u8 w, u8 h, n x int animation id
A stage uses four consecutive ids: the chunk (Stages.ids) and chunk+1..+3 for its Section, AnimLayer and
LevelLayout, one three-layer panel.

Positions are editor units (world pixels = 2.5 x unit); radii are pixels. To add a stage, append an entry to
STAGES with the sprite ids, events and planet ids its StoryEvents scripts look up.
"""
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'r')

# animation ids with art (GRAPHICS ships them)
PLANET = -1            # -> 2162693, the default planet (radius 32 px at 100 %)
RING, RING_BURST = 851969, 851970
ITEM, ITEM_BURST = 1507328, 851972
EXIT_OBJECT = 1507329
WALKER_LEFT, WALKER_RIGHT = 1966080, 1966081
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
    """HeaderReaderA: tag 0 (45 bytes)."""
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
           shot_life=1500, armoured=False, rgb=GREY):
    """SpriteDefinition (type 3) or EnemySpriteData (type 4): 100 bytes."""
    return (u8(4 if armoured else 3) + i32(x) + i32(y) + i32(sid) + i32(event) + u8(True) + u8(True) + u8(True)
            + i32(radius) + i32(0 if face_left else 1) + i32(points) + i32(rgb) + i32(WALKER_LEFT)
            + i32(WALKER_RIGHT) + i32(-1) * 4 + i32(speed) + i32(windup) + i32(recover) + i32(shot_every)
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
