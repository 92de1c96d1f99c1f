#!/usr/bin/env python3
"""Stand-in backend of the app (see README.md): answers every URL the app calls on 127.0.0.1:443.

Every answer is computed from the data files in STUB_DATA (users.json, cars.json, calls.json,
settings.json), read again on every request, so a run can edit them. Support messages are appended
to STUB_DATA/support_messages.jsonl. Usage: server.py CERT KEY DATA_DIR [PORT]
"""
import json
import os
import ssl
import sys
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

CERT, KEY, DATA = sys.argv[1], sys.argv[2], sys.argv[3]
PORT = int(sys.argv[4]) if len(sys.argv) > 4 else 443
FMT = "%d-%m-%Y %H:%M"


def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


def now():
    return datetime.now() + timedelta(minutes=load("settings.json").get("clock_offset_minutes", 0))


def find_user(email):
    return next((u for u in load("users.json") if email and u["email"].lower() == email.lower()), None)


def user_of(form):
    """The active user whose credentials the form carries, else None."""
    for u in load("users.json"):
        if (u["active"] and u["agent"] == form.get("agent") and u["username"] == form.get("user")
                and u["password"] == form.get("pass") and u["unlockcode"] == form.get("unlockcode")):
            return u
    return None


def userlogin(q):
    user = find_user(q.get("email"))
    if not q.get("email"):
        return {"status": "0", "msg": "no e-mail"}
    if user is None:
        return {"status": "-1", "msg": "unknown e-mail"}
    if not user["active"]:
        return {"status": "-2", "msg": "user disabled"}
    if q.get("action") == "checklogin":
        return {"status": "1", "allow_download_sound": user["allow_download_sound"]}
    answer = {"status": "1", "msg": "welcome " + user["name"]}
    for key in ("unlockcode", "username", "password", "agent", "allow_download_sound", "agent_info",
                "radevou_webview", "customurl", "customurl_title"):
        if key in user:
            answer[key] = user[key]
    return answer


def car_point(car):
    return {k: car[k] for k in ("taxi", "lat", "lon", "status", "hasclient", "name", "speed", "bearing")} | {"unitid": car["taxi"]}


def getcars(form):
    user = user_of(form)
    if user is None:
        return {"status": "-1", "msg": "wrong credentials"}
    cars = [c for c in load("cars.json") if c["agent"] == user["agent"]]
    if form.get("action") == "car_details":
        return {"status": "1", "points": [car_point(c) for c in cars if c["taxi"] == form.get("unitid")]}
    totals = {"all": len(cars),
              "free": sum(c["status"] == "0" for c in cars),
              "hired": sum(c["status"] == "1" and c["hasclient"] == "0" for c in cars),
              "hasclient": sum(c["hasclient"] == "1" for c in cars)}
    return {"status": "1", "totals": {k: str(v) for k, v in totals.items()}, "points": [car_point(c) for c in cars]}


def call_time(call):
    day = now().date() + timedelta(days=call["day"])
    return datetime.strptime(day.strftime("%d-%m-%Y") + " " + call["time"], FMT)


def getcalls(form):
    user = user_of(form)
    if user is None:
        return {"status": "-1", "msg": "wrong credentials"}
    calls = [c for c in load("calls.json") if c["agent"] == user["agent"]]
    if form.get("action") == "loadsound":
        call = next((c for c in calls if c["id"] == form.get("id")), None)
        sounds = call["sounds"] if call else []
        answer = {"status": "1", "sound": sounds[0] if sounds else None}
        if len(sounds) > 1:
            answer["soundlist"] = sounds
        return answer
    start, end = datetime.strptime(form["datefrom"], FMT), datetime.strptime(form["dateto"], FMT)
    mode = form.get("mode", "oles")
    rows = []
    for c in sorted(calls, key=call_time, reverse=True):
        when = call_time(c)
        if not start <= when <= end:
            continue
        if form.get("callsForDriver") and c["taxi"] != form["callsForDriver"]:
            continue
        if mode != "oles" and c["kind"] != mode:
            continue
        rows.append({"id": c["id"], "taxi": c["taxi"], "date": when.strftime(FMT), "kind": c["kind"],
                     "address": c["address"], "phone": c["phone"], "sounds": len(c["sounds"])})
    first = int(form.get("index1", 0))
    count = int(form.get("index2", load("settings.json").get("page_size", 10)))
    return {"status": "1", "total": len(rows), "index1": first, "index2": count, "calls": rows[first:first + count]}


def analysis(form):
    call = next((c for c in load("calls.json") if c["agent"] == form.get("agent") and c["id"] == form.get("idtrans")), None)
    if call is None or "analysis" not in call:
        return {"status": "0"}
    return {"status": "1", "id": call["id"], "taxi": call["taxi"], "analysis": call["analysis"]}


def support(form):
    if not form.get("message", "").strip():
        return {"status": "false"}
    entry = {k: form.get(k, "") for k in ("message", "email", "username", "agent", "version")}
    entry["date"] = now().strftime(FMT)
    with open(os.path.join(DATA, "support_messages.jsonl"), "a", encoding="utf-8") as f:
        f.write(json.dumps(entry, ensure_ascii=False) + "\n")
    return {"status": "true"}


GETS = {"/api/get_time_frm.php": lambda q: now().strftime(FMT),
        "/develop/scripts/mobile/userlogin.php": userlogin}
POSTS = {"/develop/scripts/mobile/getcars.php": getcars,
         "/develop/scripts/mobile/getcalls2.php": getcalls,
         "/autotaxi_view/api/analisi_call.php": analysis,
         "/autotaxi_view/api/send_support_message.php": support}


class Handler(BaseHTTPRequestHandler):
    def answer(self, routes, form):
        route = routes.get(urlparse(self.path).path)
        if route is None:
            self.send_error(404)
            return
        body = route(form)
        data = (body if isinstance(body, str) else json.dumps(body, ensure_ascii=False)).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "text/plain; charset=utf-8" if isinstance(body, str) else "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.answer(GETS, {k: v[-1] for k, v in parse_qs(urlparse(self.path).query, keep_blank_values=True).items()})

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        self.answer(POSTS, {k: v[-1] for k, v in parse_qs(body, keep_blank_values=True).items()})

    def log_message(self, fmt, *args):
        sys.stderr.write("stub: " + fmt % args + "\n")


server = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
context.load_cert_chain(CERT, KEY)
server.socket = context.wrap_socket(server.socket, server_side=True)
server.serve_forever()
