#!/usr/bin/env python3
"""Builds src/main/res/raw/city_db, the province/city/zone SQLite database that
AutoLoginActivity and UserDetailPage copy out of R.raw.city_db and CityTable queries.

The data is data.json of the npm package china-area-data 5.0.1 (MIT): "86" maps each province
code to its name, each province code maps its city codes to names, each city code its zones.
Tables and columns are the ones CityTable reads:
  select * from T_Province            -> ProName, ProSort (ProSort is the province id)
  select * from T_City where ProID = ? -> CityName, CitySort (CitySort is the city id)
  select * from T_Zone where CityID = ? -> ZoneName
The codes are the ids. UserDetailPage.createProvinceDialog lists a province's zones in place of
its cities when it has a single city, so a municipality (cities "市辖区"/"县") and Hong Kong and
Macau (districts right under the province) get one city named after the province, holding all
their districts as zones; no "市辖区" zone is kept.

Usage: python3 tools/make_city_db.py [path/to/data.json]   (run from anywhere; overwrites the
file; without a path, npm installs china-area-data@5.0.1 into a temporary folder)
"""
import json
import os
import sqlite3
import subprocess
import sys
import tempfile

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)),
                   "..", "src", "main", "res", "raw", "city_db")
PACKAGE = "china-area-data@5.0.1"


def load(argv):
    if len(argv) > 1:
        with open(argv[1], encoding="utf-8") as f:
            return json.load(f)
    with tempfile.TemporaryDirectory() as tmp:
        subprocess.run(["npm", "install", "--prefix", tmp, "--no-save", PACKAGE], check=True)
        with open(os.path.join(tmp, "node_modules", "china-area-data", "data.json"),
                  encoding="utf-8") as f:
            return json.load(f)


def rows(data):
    # rows: (ProName, ProSort), (CityName, CitySort, ProID), (ZoneName, CityID)
    provinces, cities, zones = [], [], []
    for pcode, pname in data["86"].items():
        provinces.append((pname, int(pcode)))
        children = data.get(pcode, {})
        if all(name in ("市辖区", "县") or code not in data for code, name in children.items()):
            # a municipality, Hong Kong or Macau: one city named after it, its districts as zones
            city_id = int(pcode) + 100
            cities.append((pname, city_id, int(pcode)))
            for code, name in children.items():
                zones += [(zone, city_id) for zone in data.get(code, {code: name}).values()]
        else:
            for code, name in children.items():
                cities.append((name, int(code), int(pcode)))
                zones += [(zone, int(code)) for zone in data.get(code, {}).values()]
    return provinces, cities, [z for z in zones if z[0] != "市辖区"]


def main():
    provinces, cities, zones = rows(load(sys.argv))
    path = os.path.normpath(OUT)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.executescript("""
        CREATE TABLE android_metadata (locale TEXT);
        CREATE TABLE T_Province (ProName TEXT, ProSort INTEGER);
        CREATE TABLE T_City (CityName TEXT, CitySort INTEGER, ProID INTEGER);
        CREATE TABLE T_Zone (ZoneName TEXT, CityID INTEGER);
    """)
    db.execute("INSERT INTO android_metadata VALUES (?)", ("zh_CN",))
    db.executemany("INSERT INTO T_Province VALUES (?, ?)", provinces)
    db.executemany("INSERT INTO T_City VALUES (?, ?, ?)", cities)
    db.executemany("INSERT INTO T_Zone VALUES (?, ?)", zones)
    db.commit()
    db.execute("VACUUM")
    db.close()
    print("wrote", path, len(provinces), "provinces,", len(cities), "cities,", len(zones), "zones")


if __name__ == "__main__":
    main()
