#!/usr/bin/env python3
"""Stand-in for the fleet's REST services (identity service, platform API, AVS API), for tests and
the start command: one HTTP server on 127.0.0.1 that answers from a small data file.

Base paths on one port: /identity/ (GET identity/token, Basic auth -> {"token": JWT, "scope"}),
/platform/ (GET identity, GET assets?id=..., GET assets/{id}, GET assets/{id}/events,
POST invitations) and /avs/ (GET assets?limit&offset&search&sortBy&sortOrder). Every /platform/
and /avs/ call except POST invitations needs header X-Nspire-UserToken: <JWT>. Errors are
ErrorBody JSON: {"code": "401", "error": "Unauthorized", "message": "...", "correlationId": "..."}.

Events collection, GET /platform/assets/{id}/events?type=SENSOR_CARGO&limit=1&offset=0, newest first
(type may repeat; none = all types); an asset marked "eventsStatus": 500 in the data answers 500:
  {"content": [{"id": "e2", "assetId": "a001", "type": "SENSOR_CARGO",
                "eventDate": "2026-12-01T06:45:00Z", "state": "HIGH" | "LOW",
                "typeRef": {"code": "SENSOR_CARGO", "equipmentType": "...", "highStateLabel": "Loaded",
                            "lowStateLabel": "Empty", "signalAssignment": "..."}}],
   "count": <items in this page>, "total": <all matches>}
"""
import argparse, base64, hashlib, hmac, json, os, random, re, string, sys, time, uuid
from http import HTTPStatus
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

SECRET = os.urandom(32)
DATA, USERS, ASSETS = {}, {}, {}
DEFAULT_LIFETIME = 3600
JTI_CHARS = string.ascii_letters + string.digits + "-._~"
AVS_KEYS = ("active", "device", "id", "make", "model", "name", "vin", "year", "assetGroupName")
MODEL_DEFAULTS = dict(active=False, assetGroupGlobalId="", assetGroupName="", batteryVoltage=0.0,
                      createdBy="", dateCreated="", id="", lastLocation=None, lastUpdated="",
                      locationLastReported="", make="", model="", name="", speed=0, status="",
                      statusStartDate="", type="", updatedBy="", vin="", year=0)


class Fail(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status


def b64url(raw):
    return base64.urlsafe_b64encode(raw).rstrip(b"=").decode()


def sign(text):
    return b64url(hmac.new(SECRET, text.encode(), hashlib.sha256).digest())


def issue_token(user):
    now = int(time.time())
    claims = {"sub": user["username"], "iat": now, "exp": now + user.get("tokenLifetime", DEFAULT_LIFETIME),
              "jti": "", "ns:role": user["roles"], "ns:account": user["account"].get("id")}
    # jti is drawn again until the payload's base64url shows '-' or '_', so every token needs a
    # base64url decoder, as real payloads often do.
    for _ in range(500):
        claims["jti"] = "".join(random.choice(JTI_CHARS) for _ in range(24))
        payload = b64url(json.dumps(claims).encode())
        if "-" in payload or "_" in payload:
            break
    head = b64url(b'{"alg":"HS256","typ":"JWT"}') + "." + payload
    return head + "." + sign(head)


def check_token(token):
    try:
        head, payload, sig = token.split(".")
        if not hmac.compare_digest(sig, sign(head + "." + payload)):
            return None
        claims = json.loads(base64.urlsafe_b64decode(payload + "=" * (-len(payload) % 4)))
        return claims if claims["exp"] > time.time() and claims["sub"] in USERS else None
    except (ValueError, KeyError, TypeError, AttributeError):
        return None


def avs_view(a):
    d = {k: a[k] for k in AVS_KEYS if k in a}
    if a.get("assetGroupName"):
        d["assetGroup"] = {"name": a["assetGroupName"]}
    return d


def platform_view(a):
    d = avs_view(a)
    d.update({k: a[k] for k in ("lastLocation", "locationLastReported") if k in a})
    return d


def int_arg(q, name, default):
    try:
        v = int(q.get(name, [default])[0])
    except ValueError:
        raise Fail(400, "%s must be a number" % name)
    if v < 0:
        raise Fail(400, "%s must not be negative" % name)
    return v


def page(items, q):
    offset, limit = int_arg(q, "offset", 0), int_arg(q, "limit", 30)
    chunk = items[offset:offset + limit]
    return {"content": chunk, "count": len(chunk), "total": len(items)}


def get_token(h, q, m):
    auth = h.headers.get("Authorization", "")
    try:
        scheme, value = auth.split(" ", 1)
        name, password = base64.b64decode(value.strip(), validate=True).decode().split(":", 1)
    except ValueError:
        raise Fail(401, "Missing or malformed Basic authorization")
    user = USERS.get(name)
    if scheme.lower() != "basic" or not user or not hmac.compare_digest(user["password"], password):
        raise Fail(401, "Bad user name or password")
    return 200, {"token": issue_token(user), "scope": " ".join(user["roles"])}


def identity(h, q, m):
    user = USERS[h.claims["sub"]]
    return 200, {"account": user["account"], "user": dict(user["user"], username=user["username"])}


def platform_assets(h, q, m):
    ids = set(q.get("id", []))
    return 200, page([platform_view(a) for a in DATA["assets"] if not ids or a["id"] in ids], q)


def find_asset(asset_id):
    if asset_id not in ASSETS:
        raise Fail(404, "No asset with id " + asset_id)
    return ASSETS[asset_id]


def asset(h, q, m):
    return 200, dict(MODEL_DEFAULTS, **platform_view(find_asset(m.group(1))))


def events(h, q, m):
    a = find_asset(m.group(1))
    if a.get("eventsStatus"):
        raise Fail(a["eventsStatus"], "Events for asset %s could not be read" % a["id"])
    types = q.get("type")
    found = [dict(e, assetId=a["id"], typeRef=DATA["eventTypes"].get(e["type"]))
             for e in a.get("events", []) if not types or e["type"] in types]
    found.sort(key=lambda e: e["eventDate"], reverse=True)  # ISO-8601 UTC strings sort by time
    return 200, page(found, q)


def invitations(h, q, m):
    try:
        body = json.loads(h.rfile.read(int(h.headers.get("Content-Length", 0))) or b"null")
        email = body["email"].strip()
        ok = body["type"] == "FORGOT_PASSWORD" and "@" in email
    except (ValueError, KeyError, TypeError, AttributeError):
        ok = False
    if not ok:
        raise Fail(400, 'Body must be {"type": "FORGOT_PASSWORD", "email": "..."}')
    if not any(u["user"].get("email", "").lower() == email.lower() for u in USERS.values()):
        raise Fail(409, "No user has the email " + email)
    return 200, {"id": str(uuid.uuid4()), "type": "FORGOT_PASSWORD", "email": email, "status": "SENT"}


def avs_assets(h, q, m):
    search = q.get("search", [""])[0].lower()
    sort_by, order = q.get("sortBy", ["name"])[0], q.get("sortOrder", ["ASC"])[0].upper()
    if sort_by not in AVS_KEYS or order not in ("ASC", "DESC"):
        raise Fail(400, "Unknown sortBy or sortOrder")
    found = [avs_view(a) for a in DATA["assets"]
             if search in (a.get("name", "") + "\n" + a.get("vin", "") + "\n"
                           + a.get("device", {}).get("serialNumber", "")).lower()]
    found.sort(key=lambda a: (str(a.get(sort_by, "")).lower(), a["id"]), reverse=order == "DESC")
    return 200, page(found, q)


# (method, path pattern, token needed, handler)
ROUTES = [("GET", r"/identity/identity/token", False, get_token),
          ("GET", r"/platform/identity", True, identity),
          ("GET", r"/platform/assets", True, platform_assets),
          ("GET", r"/platform/assets/([^/]+)", True, asset),
          ("GET", r"/platform/assets/([^/]+)/events", True, events),
          ("POST", r"/platform/invitations", False, invitations),
          ("GET", r"/avs/assets", True, avs_assets)]


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def reply(self, status, obj):
        raw = json.dumps(obj).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)
        sys.stderr.write("%s %s %d\n" % (self.command, self.path, status))

    def handle_any(self):
        url = urlsplit(self.path)
        path, q = unquote(url.path).rstrip("/") or "/", parse_qs(url.query)
        try:
            routes = [(r, m) for r in ROUTES for m in [re.fullmatch(r[1], path)] if m]
            if not routes:
                raise Fail(404, "No such path: " + path)
            route = next(((r, m) for r, m in routes if r[0] == self.command), None)
            if not route:
                raise Fail(405, "Method %s not allowed here" % self.command)
            (_, _, needs_token, fn), m = route
            if needs_token:
                self.claims = check_token(self.headers.get("X-Nspire-UserToken", ""))
                if not self.claims:
                    raise Fail(401, "Missing, invalid or expired X-Nspire-UserToken")
            self.reply(*fn(self, q, m))
        except Fail as f:
            self.reply(f.status, {"code": str(f.status), "error": HTTPStatus(f.status).phrase,
                                  "message": str(f), "correlationId": str(uuid.uuid4())})

    do_GET = do_POST = do_PUT = do_DELETE = handle_any


def write_file(path, text):
    with open(path + ".tmp", "w") as f:
        f.write(text)
    os.replace(path + ".tmp", path)  # readers never see a half-written file


def main():
    global DEFAULT_LIFETIME
    p = argparse.ArgumentParser(description="Stand-in for the fleet's REST services, on 127.0.0.1.")
    p.add_argument("--port", type=int, default=0, help="0 picks a free port")
    p.add_argument("--data", default=os.path.join(os.path.dirname(__file__), "fleet-data.json"))
    p.add_argument("--port-file", help="written with the port once listening")
    p.add_argument("--settings-out", help="remote-config settings file to write, pointing here")
    p.add_argument("--token-lifetime", type=int, default=DEFAULT_LIFETIME,
                   help="token lifetime in seconds for users without their own tokenLifetime")
    args = p.parse_args()
    DEFAULT_LIFETIME = args.token_lifetime
    with open(args.data) as f:
        DATA.update(json.load(f))
    USERS.update((u["username"], u) for u in DATA["users"])
    ASSETS.update((a["id"], a) for a in DATA["assets"])
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    port = server.server_address[1]
    if args.settings_out:
        base = "http://127.0.0.1:%d/" % port
        write_file(args.settings_out, "# Written by stubs/fleet_server.py for the server on port %d\n"
                   "base_url=%splatform/\nati_avs_base_url=%savs/\nidentity_base_url=%sidentity/\n"
                   "android_force_upgrade=false\nandroid_force_upgrade_show_continue=false\n"
                   "android_version_code=1.0.0\napi_pagination_limit=50\n" % (port, base, base, base))
    if args.port_file:
        write_file(args.port_file, "%d\n" % port)
    sys.stderr.write("fleet stand-in listening on http://127.0.0.1:%d/\n" % port)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
