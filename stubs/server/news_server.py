#!/usr/bin/env python3
# Stand-in for the app's news server, used for local runs and tests only.
# Standard library only; binds 127.0.0.1 only. Replies are computed from the
# data file (see stubs/data/news.json) and the request.
# Usage: python3 news_server.py PORT DATAFILE
import hashlib
import json
import mimetypes
import os
import secrets
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

API_PATH = "/epaper/api/execute"
BAD_AUTH = {"message": "Invalid user or token"}


class State:
    def __init__(self, data_file):
        with open(data_file, encoding="utf-8") as f:
            self.data = json.load(f)
        self.folder = os.path.realpath(os.path.dirname(os.path.abspath(data_file)))
        self.region_names = {r["tid"]: r["name"] for r in self.data["regions"]}
        self.lock = threading.Lock()
        self.users = {}  # username -> {"rid", "token", "profile"}
        self.by_callback = {}  # callback_token -> username


def to_int(text, default):
    try:
        return int(text)
    except (TypeError, ValueError):
        return default


class Handler(BaseHTTPRequestHandler):
    server_version = "NewsStub/1"

    def log_message(self, fmt, *args):  # keep quiet
        pass

    @property
    def st(self):
        return self.server.state

    def file_url(self, name):
        host = self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port
        return "http://%s/files/%s" % (host, name)

    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, obj):
        self.send(200, json.dumps(obj).encode("utf-8"), "application/json; charset=utf-8")

    def do_GET(self):
        path = urlsplit(self.path).path
        if path.startswith("/files/"):
            name = unquote(path[len("/files/"):])
            full = os.path.realpath(os.path.join(self.st.folder, name))
            if os.path.dirname(full) == self.st.folder and os.path.isfile(full):
                with open(full, "rb") as f:
                    body = f.read()
                ctype = mimetypes.guess_type(full)[0] or "application/octet-stream"
                if ctype.startswith("text/"):
                    ctype += "; charset=utf-8"
                return self.send(200, body, ctype)
        self.send(404, b"not found\n", "text/plain; charset=utf-8")

    def do_POST(self):
        url = urlsplit(self.path)
        if url.path != API_PATH:
            return self.send(404, b"not found\n", "text/plain; charset=utf-8")
        length = to_int(self.headers.get("Content-Length"), 0)
        raw = self.rfile.read(length).decode("utf-8", "replace") if length > 0 else ""
        form = {k: v[0] for k, v in parse_qs(raw, keep_blank_values=True).items()}
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        op = query.get("op") or form.get("op", "")
        fn = OPS.get(op)
        if fn is None:
            return self.send_json({"message": "Unknown op: %s" % op})
        user = None
        if op != "User.DirectRegisterConfirm":
            with self.st.lock:
                user = self.st.users.get(form.get("username", ""))
            if user is None or not secrets.compare_digest(user["token"], form.get("token", "")):
                return self.send_json(BAD_AUTH)
        try:
            self.send_json(fn(self, form, user))
        except Exception as e:  # report, don't crash the thread
            self.send_json({"message": "Server error: %s" % e})

    # ---- ops: each takes (handler, form, user) and returns the reply object ----

    def register(self, form, _user):
        cb = form.get("callback_token", "")
        if not cb:
            return {"message": "callback_token is required"}
        with self.st.lock:
            name = self.st.by_callback.get(cb)
            if name is None:
                name = "user_" + hashlib.sha256(cb.encode("utf-8")).hexdigest()[:10]
                self.st.users[name] = {"rid": str(len(self.st.users) + 1),
                                       "token": secrets.token_hex(16), "profile": None,
                                       "device_type": form.get("device_type", "")}
                self.st.by_callback[cb] = name
            u = self.st.users[name]
            return {"rid": u["rid"], "token": u["token"], "username": name}

    def regions(self, form, user):
        return {"data": [{"tid": r["tid"], "name": r["name"]} for r in self.st.data["regions"]]}

    def news_list(self, form, user):
        tid = form.get("tid") or "0"
        items = [n for n in self.st.data["news"] if tid == "0" or tid in n["regions"]]
        start = max(0, to_int(form.get("start"), 0))
        if "newer" in form:
            since = to_int(form.get("creater_time"), None)
            if since is not None:
                # the time is the cursor: pages go on from it, so start no longer applies
                start = 0
                if form["newer"] == "true":
                    items = [n for n in items if n["created"] > since]
                else:
                    items = [n for n in items if n["created"] < since]
        items.sort(key=lambda n: n["created"], reverse=True)
        limit = max(0, to_int(form.get("limit"), 20))
        names = self.st.region_names
        return {"data": [{
            "nid": n["nid"], "title": n["title"], "abstract": n["abstract"],
            "imgUrl": self.file_url(n["image"]), "created": str(n["created"]),
            "regions": ", ".join(names.get(t, t) for t in n["regions"]),
            "region_tids": json.dumps(n["regions"]),
        } for n in items[start:start + limit]]}

    def news_detail(self, form, user):
        nid = form.get("nid", "")
        for n in self.st.data["news"]:
            if n["nid"] == nid:
                return {"data": {"title": n["title"], "body": n["body"], "created": str(n["created"]),
                                 "regions": [{"tid": t, "name": self.st.region_names.get(t, t)}
                                             for t in n["regions"]]}}
        return {"message": "News not found: %s" % nid}

    def ads(self, form, user):
        return {"data": [{"nid": a["nid"], "title": a["title"], "image_url": self.file_url(a["image"]),
                          "link_url": self.file_url(a["page"])} for a in self.st.data["ads"]]}

    def get_profile(self, form, user):
        with self.st.lock:
            p = user["profile"]
            if p is None:
                return {"message": "No profile yet"}
            return {"profile": {k: v for k, v in p.items() if k != "image" or v}}

    def update_profile(self, form, user):
        if not form.get("first_name"):
            return {"message": "First name is required"}
        with self.st.lock:
            old = user["profile"] or {}
            p = {k: form.get(k, "") for k in ("first_name", "last_name", "mobile_number", "gender")}
            if old.get("image"):
                p["image"] = old["image"]
            user["profile"] = p
        return self.get_profile(form, user)

    def about(self, form, user):
        return {"data": {"body": self.st.data["about"]}}


OPS = {
    "User.DirectRegisterConfirm": Handler.register,
    "News.GetRegions": Handler.regions,
    "News.GetNewsAbstractByRegion": Handler.news_list,
    "News.GetNewsDetail": Handler.news_detail,
    "Ad.GetAds": Handler.ads,
    "User.GetProfile": Handler.get_profile,
    "User.UpdateProfile": Handler.update_profile,
    "App.AboutUs": Handler.about,
}


def main():
    if len(sys.argv) != 3:
        sys.exit("usage: news_server.py PORT DATAFILE")
    state = State(sys.argv[2])
    ThreadingHTTPServer.allow_reuse_address = True
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    server.daemon_threads = True
    server.state = state
    print("news stub on http://127.0.0.1:%d (data %s)" % (server.server_port, sys.argv[2]),
          file=sys.stderr, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
