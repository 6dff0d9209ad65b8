#!/usr/bin/env python3
"""Stand-in for the DG Control control-plane server, which can't be had on this machine.

Serves every path of the app's ControlApi under a base path, on 127.0.0.1, from a JSON data file:
sign-in against the file's users with issued bearer tokens (401 without one), servers, the latest
value per metric, a metric's points within a range, alarms with acknowledge/resolve, and device
registration. Points are given as seconds before the time of the request, so values stay fresh.
State changes (alarm status, registered devices, tokens) live in memory for the run.

    python3 stubs/control_plane.py --port 8765 --data stubs/sample-data.json --base /dg-control
"""
import argparse
import json
import secrets
import time
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

RANGES = {"1h": 3600, "24h": 86400, "7d": 7 * 86400}


def iso(epoch, millis=False):
    dt = datetime.fromtimestamp(epoch, timezone.utc)
    # Alarm times use the form the app's AlarmDto parses: three millisecond digits and a literal Z.
    return dt.strftime("%Y-%m-%dT%H:%M:%S.") + f"{dt.microsecond // 1000:03d}Z" if millis else dt.strftime("%Y-%m-%dT%H:%M:%SZ")


class Store:
    def __init__(self, data):
        self.users = data["users"]
        self.servers = data["servers"]
        self.metrics = data["metrics"]
        self.alarms = data["alarms"]
        self.tokens = set()
        self.devices = []

    def server(self, server_id):
        if server_id is None:
            return self.servers[0] if self.servers else None
        return next((s for s in self.servers if s["id"] == server_id), None)

    def points(self, metric):
        now = time.time()
        return sorted((now - ago, v) for ago, v in metric.get("points", []))


class Handler(BaseHTTPRequestHandler):
    store = None
    base = ""

    def reply(self, status, body):
        raw = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def route(self, method):
        url = urlsplit(self.path)
        if not url.path.startswith(self.base + "/api/v1/"):
            return self.reply(404, {"ok": False, "message": "not found"})
        path = url.path[len(self.base + "/api/v1/"):].strip("/")
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        length = int(self.headers.get("Content-Length") or 0)
        body = json.loads(self.rfile.read(length) or b"{}") if length else {}
        if (method, path) == ("GET", "health/live"):
            return self.reply(200, {"status": "ok", "check": "live"})
        if (method, path) == ("POST", "auth/login"):
            return self.login(body)
        auth = self.headers.get("Authorization", "")
        if not auth.startswith("Bearer ") or auth[len("Bearer "):] not in self.store.tokens:
            return self.reply(401, {"ok": False, "message": "unauthorized"})
        parts = path.split("/")
        if (method, path) == ("POST", "devices/register"):
            return self.register(body)
        if (method, path) == ("GET", "servers"):
            return self.reply(200, {"ok": True, "count": len(self.store.servers), "servers": self.store.servers})
        if (method, path) == ("GET", "metrics/dashboard"):
            return self.dashboard(query)
        if (method, path) == ("GET", "metrics/history"):
            return self.history(query)
        if (method, path) == ("GET", "alarms"):
            return self.reply(200, self.store.alarms)
        if method == "POST" and len(parts) == 3 and parts[0] == "alarms" and parts[2] in ("acknowledge", "resolve"):
            return self.change_alarm(parts[1], parts[2])
        return self.reply(404, {"ok": False, "message": "not found"})

    def login(self, body):
        user = next((u for u in self.store.users
                     if u["email"] == body.get("email") and u["password"] == body.get("password")), None)
        if user is None:
            return self.reply(401, {"ok": False, "message": "invalid credentials"})
        token = secrets.token_urlsafe(24)
        self.store.tokens.add(token)
        return self.reply(200, {
            "ok": True,
            "user": {"id": user["id"], "email": user["email"], "role": user["role"]},
            "tokens": {"access_token": token, "refresh_token": secrets.token_urlsafe(24),
                       "token_type": "bearer", "expires_in": 3600},
        })

    def register(self, body):
        if not body.get("token") or not body.get("server_id"):
            return self.reply(400, {"ok": False, "message": "token and server_id are required"})
        device = {"token": body["token"], "server_id": body["server_id"],
                  "device_type": body.get("device_type", "android"), "registered_at": iso(time.time())}
        self.store.devices.append(device)
        return self.reply(200, {"message": "device registered", "server_id": device["server_id"], "token": device["token"]})

    def dashboard(self, query):
        server = self.store.server(query.get("server_id"))
        if server is None:
            return self.reply(404, {"ok": False, "message": "unknown server"})
        cards = []
        for m in self.store.metrics.get(server["id"], []):
            pts = self.store.points(m)
            card = {k: m[k] for k in ("key", "title", "name", "unit", "labels") if k in m}
            if pts:
                card.update(value=pts[-1][1], recorded_at=iso(pts[-1][0]), missing=False)
            else:
                card.update(value=None, recorded_at=None, missing=True)
            cards.append(card)
        return self.reply(200, {"ok": True, "server_id": server["id"], "server_name": server["name"], "cards": cards})

    def history(self, query):
        server = self.store.server(query.get("server_id"))
        rng = query.get("range")
        if rng not in RANGES or not query.get("key"):
            return self.reply(400, {"ok": False, "message": "range (1h, 24h, 7d) and key are required"})
        metric = next((m for m in self.store.metrics.get(server["id"], []) if m["key"] == query["key"]), None) if server else None
        if metric is None:
            return self.reply(404, {"ok": False, "message": "unknown server or metric"})
        now = time.time()
        start = now - RANGES[rng]
        pts = [{"t": iso(t), "v": v} for t, v in self.store.points(metric) if start <= t <= now]
        return self.reply(200, {
            "ok": True, "server_id": server["id"], "server_name": server["name"], "range": rng,
            "from_time": iso(start), "to_time": iso(now), "key": metric["key"], "title": metric["title"],
            "name": metric["name"], "unit": metric.get("unit"), "labels": metric.get("labels", {}),
            "count": len(pts), "points": pts,
        })

    def change_alarm(self, alarm_id, action):
        alarm = next((a for a in self.store.alarms if a["id"] == alarm_id), None)
        if alarm is None:
            return self.reply(404, {"ok": False, "message": "unknown alarm"})
        now = iso(time.time(), millis=True)
        if action == "acknowledge":
            alarm.update(status="acknowledged", acknowledged_at=now, updated_at=now)
        else:
            alarm.update(status="resolved", resolved_at=now, updated_at=now)
        return self.reply(200, {"ok": True, "message": f"alarm {alarm_id} {alarm['status']}"})

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, required=True)
    parser.add_argument("--data", required=True, help="JSON data file")
    parser.add_argument("--base", default="/dg-control", help="base path of the API")
    args = parser.parse_args()
    with open(args.data) as f:
        Handler.store = Store(json.load(f))
    Handler.base = args.base.rstrip("/")
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"control-plane stand-in on http://127.0.0.1:{args.port}{Handler.base}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
