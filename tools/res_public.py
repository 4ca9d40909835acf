#!/usr/bin/env python3
"""Copies src/main/res to target/res and pins each resource found there to the id that the
first commit's R.java gives it (values/public.xml); every @+id is declared in values/ids.xml.
aapt then packages target/res and writes no R of its own."""
import os, re, shutil, sys
from xml.sax.saxutils import quoteattr

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
R = os.path.join(ROOT, "src/main/java/com/torvetor/fxynapp/R.java")
SRC = os.path.join(ROOT, "src/main/res")
OUT = os.path.join(ROOT, "target/res")
FILE_TYPES = {"anim", "animator", "color", "drawable", "layout", "menu", "mipmap", "raw", "xml"}
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "integer": "integer", "bool": "bool", "attr": "attr", "string-array": "array",
              "integer-array": "array", "array": "array", "plurals": "plurals"}

ids = {}
kind = None
for line in open(R, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+) = (0x7f[0-9a-fA-F]{6});", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = m.group(2)

shutil.rmtree(OUT, ignore_errors=True)
shutil.copytree(SRC, OUT)
found, id_names = set(), set()
for d in sorted(os.listdir(OUT)):
    base = d.split("-")[0]
    for f in sorted(os.listdir(os.path.join(OUT, d))):
        path = os.path.join(OUT, d, f)
        text = open(path, encoding="utf-8", errors="ignore").read() if f.endswith(".xml") else ""
        id_names.update(re.findall(r"@\+id/(\w+)", text))
        if base in FILE_TYPES:
            found.add((base, f.split(".")[0]))
        elif base == "values":
            for tag, name in re.findall(r"<([\w-]+)\s[^>]*?name=\"([\w.]+)\"", text):
                if tag in VALUE_TAGS:
                    found.add((VALUE_TAGS[tag], name))
found.update(("id", n) for n in id_names)

lines, missing = [], []
for t, name in sorted(found):
    rid = ids.get((t, name.replace(".", "_")))
    if rid:
        lines.append('  <public type="%s" name=%s id="%s"/>' % (t, quoteattr(name), rid))
    else:
        missing.append("%s/%s" % (t, name))
if missing:
    sys.exit("resources that R.java does not name: " + ", ".join(missing))
values = os.path.join(OUT, "values")
os.makedirs(values, exist_ok=True)
with open(os.path.join(values, "public.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n%s\n</resources>\n" % "\n".join(lines))
with open(os.path.join(values, "ids.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n%s\n</resources>\n" % "\n".join('  <item type="id" name="%s"/>' % n for n in sorted(id_names)))
