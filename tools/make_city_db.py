#!/usr/bin/env python3
"""Builds src/main/res/raw/city_db, the small province/city/zone SQLite database that
AutoLoginActivity and UserDetailPage copy out of R.raw.city_db and CityTable queries.

Tables and columns are the ones CityTable reads:
  select * from T_Province            -> ProName, ProSort (ProSort is the province id)
  select * from T_City where ProID = ? -> CityName, CitySort (CitySort is the city id)
  select * from T_Zone where CityID = ? -> ZoneName
The rows cover each branch of UserDetailPage.createProvinceDialog: provinces with several
cities, one with a single city that has zones, one with a single city without zones, a name
longer than four characters (cut to two), "内蒙古自治区" (shown as "内蒙古"), short names kept.

Usage: python3 tools/make_city_db.py   (run from anywhere; overwrites the file)
"""
import os
import sqlite3

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)),
                   "..", "src", "main", "res", "raw", "city_db")

PROVINCES = [  # (ProName, ProSort)
    ("北京市", 1),
    ("广东省", 2),
    ("内蒙古自治区", 3),
    ("广西壮族自治区", 4),
    ("香港特别行政区", 5),
]
CITIES = [  # (CityName, CitySort, ProID)
    ("北京市", 101, 1),
    ("广州市", 201, 2),
    ("深圳市", 202, 2),
    ("珠海市", 203, 2),
    ("呼和浩特市", 301, 3),
    ("包头市", 302, 3),
    ("南宁市", 401, 4),
    ("桂林市", 402, 4),
    ("香港", 501, 5),
]
ZONES = [  # (ZoneName, CityID)
    ("东城区", 101),
    ("西城区", 101),
    ("朝阳区", 101),
    ("海淀区", 101),
    ("天河区", 201),
    ("越秀区", 201),
    ("南山区", 202),
    ("福田区", 202),
]


def main():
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
    db.executemany("INSERT INTO T_Province VALUES (?, ?)", PROVINCES)
    db.executemany("INSERT INTO T_City VALUES (?, ?, ?)", CITIES)
    db.executemany("INSERT INTO T_Zone VALUES (?, ?)", ZONES)
    db.commit()
    db.execute("VACUUM")
    db.close()
    print("wrote", path)


if __name__ == "__main__":
    main()
