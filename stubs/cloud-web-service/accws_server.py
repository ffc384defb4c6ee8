#!/usr/bin/env python3
"""Stand-in for the cloud web service of remote access (not the real service), Python 3 standard
library only. It answers the calls the app makes:

  GET  /1.0/Session/GetSiteResources        {"Accws": <this service>, "Oauth": <--oauth>}
  GET  /1.0/Session/GetSalt                 {"salt": <random, Base64>}
  GET  /1.0/Client/GetBlob                  the caller's stored blob ({"Date", "Blob"}; Blob null if none)
  POST /1.0/Client/SaveBlob                 {"Date", "Blob"}: stores it when Date matches the stored
                                            one (0 for none), answers {"Date": <new date>, "Status": 1},
                                            else Status 0
  POST /1.0/Client/GetDeviceSignalChannel   {"SerialNumber", "ClientPublicKey"}: TURN credentials for
                                            the relay (--turn) and the device's signal channel
                                            (--device SERIAL=HOST:PORT); the password follows the TURN
                                            REST scheme with the relay's --secret
  GET  /1.0/Client/ACS/GetBlob              the account's camera-station blob: the JSON object in --acs-blob
                                            FILE (its "ClientCertificate" and "ServerInfos", as a user
                                            writes them), read at each call ({"Date": file time, "Blob"})
  PUT  /1.0/Notifications/<sender>/subscribers   {"ConsumerToken", "ApplicationType", "EventTypes"}:
                                            subscribes the push token to the sender's event types,
                                            answers {"Message", "SuccessfulSubscriptions": <types>}
  GET  /1.0/Notifications/<sender>/subscribers   {<token>: [<event types>]} (what is subscribed)
  GET  /users/me                            the signed-in account from --account FILE (its "email",
                                            "firstName", "lastName"), read at each call
  GET  /subscriptions/acsremoteaccess       the account's remote-access subscription: that file's
                                            "subscription" object ("subscription" (the service
                                            level), "relayBytes", "totalRelayBytes", ...)

Client calls must carry an Authorization header; the caller is told apart by its oauth_token.
A device that is not listed gets 404.

    python3 accws_server.py [--port 0] [--turn HOST:PORT] [--secret S] [--device SERIAL=HOST:PORT ...]
        [--oauth URL] [--cert CERT.pem --key KEY.pem] [--acs-blob FILE] [--account FILE]

Prints "listening <host> <port>" once it accepts connections.
"""
import argparse
import base64
import hashlib
import hmac
import json
import os
import re
import ssl
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse


class Service:
    def __init__(self, args, base_url):
        self.args, self.base_url = args, base_url
        self.devices = dict(d.split('=', 1) for d in args.device)
        self.lock = threading.Lock()
        self.blobs = {}  # caller -> (date, blob)
        self.subscribers = {}  # sender -> {push token -> set of event types}


class Handler(BaseHTTPRequestHandler):
    service = None

    def log_message(self, fmt, *args):
        sys.stderr.write('cloud web service stand-in: ' + fmt % args + '\n')

    def send_json(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def caller(self):
        auth = self.headers.get('Authorization', '')
        if not auth:
            return None
        m = re.search(r'oauth_token="([^"]*)"', auth)
        return m.group(1) if m else auth

    def body(self):
        length = int(self.headers.get('Content-Length', 0))
        return json.loads(self.rfile.read(length) or b'{}')

    def do_GET(self):
        path = urlparse(self.path).path
        s = self.service
        if path == '/1.0/Session/GetSiteResources':
            return self.send_json(200, {'Accws': s.base_url, 'Oauth': s.args.oauth or s.base_url})
        if path == '/1.0/Session/GetSalt':
            return self.send_json(200, {'salt': base64.b64encode(os.urandom(16)).decode()})
        caller = self.caller()
        if caller is None:
            return self.send_json(401, {'Message': 'Unauthorized'})
        if path == '/1.0/Client/GetBlob':
            with s.lock:
                date, blob = s.blobs.get(caller, (None, None))
            return self.send_json(200, {'Date': date, 'Blob': blob})
        if path == '/1.0/Client/ACS/GetBlob':
            if not s.args.acs_blob or not os.path.exists(s.args.acs_blob):
                return self.send_json(200, {'Date': None, 'Blob': None})
            with open(s.args.acs_blob) as f:
                blob = json.load(f)
            return self.send_json(200, {'Date': int(os.path.getmtime(s.args.acs_blob) * 1000), 'Blob': json.dumps(blob)})
        if path in ('/users/me', '/subscriptions/acsremoteaccess'):
            if not s.args.account or not os.path.exists(s.args.account):
                return self.send_json(404, {'Message': 'No account'})
            with open(s.args.account) as f:
                account = json.load(f)
            if path == '/users/me':
                return self.send_json(200, {k: account[k] for k in ('email', 'firstName', 'lastName') if k in account})
            return self.send_json(200, account.get('subscription') or {})
        m = re.fullmatch(r'/1\.0/Notifications/([^/]+)/subscribers', path)
        if m:
            with s.lock:
                subs = s.subscribers.get(m.group(1), {})
                return self.send_json(200, {token: sorted(types) for token, types in subs.items()})
        self.send_json(404, {'Message': 'Not found'})

    def do_PUT(self):
        path = urlparse(self.path).path
        s = self.service
        if self.caller() is None:
            return self.send_json(401, {'Message': 'Unauthorized'})
        body = self.body()
        m = re.fullmatch(r'/1\.0/Notifications/([^/]+)/subscribers', path)
        if not m or not body.get('ConsumerToken'):
            return self.send_json(404 if not m else 400, {'Message': 'Not found' if not m else 'No token'})
        types = [t for t in body.get('EventTypes', []) if isinstance(t, str) and t]
        with s.lock:
            s.subscribers.setdefault(m.group(1), {}).setdefault(body['ConsumerToken'], set()).update(types)
        self.send_json(200, {'Message': 'Subscribed', 'SuccessfulSubscriptions': types})

    def do_POST(self):
        path = urlparse(self.path).path
        s = self.service
        caller = self.caller()
        if caller is None:
            return self.send_json(401, {'Message': 'Unauthorized'})
        body = self.body()
        if path == '/1.0/Client/SaveBlob':
            with s.lock:
                stored_date, _ = s.blobs.get(caller, (0, None))
                if (body.get('Date') or 0) != (stored_date or 0):
                    return self.send_json(200, {'Date': stored_date or 0, 'Status': 0})
                date = int(time.time() * 1000)
                s.blobs[caller] = (date, body.get('Blob'))
            return self.send_json(200, {'Date': date, 'Status': 1})
        if path == '/1.0/Client/GetDeviceSignalChannel':
            serial = body.get('SerialNumber')
            if serial not in s.devices:
                return self.send_json(404, {'Message': 'Unknown device'})
            username = '%d:%s' % (int(time.time()) + 3600, serial)
            password = base64.b64encode(hmac.new(s.args.secret.encode(), username.encode(), hashlib.sha1).digest()).decode()
            turn_host, turn_port = s.args.turn.rsplit(':', 1)
            device_host, device_port = s.devices[serial].rsplit(':', 1)
            return self.send_json(200, {'Username': username, 'Password': password,
                                        'SignalServerAddress': turn_host, 'SignalServerPort': int(turn_port),
                                        'DeviceSignalChannelAddress': device_host,
                                        'DeviceSignalChannelport': int(device_port)})
        self.send_json(404, {'Message': 'Not found'})


def main():
    p = argparse.ArgumentParser(description=__doc__.split('\n')[0])
    p.add_argument('--host', default='127.0.0.1')
    p.add_argument('--port', type=int, default=8081)
    p.add_argument('--turn', default='127.0.0.1:3478')
    p.add_argument('--secret', default='turn-secret')
    p.add_argument('--device', action='append', default=[])
    p.add_argument('--oauth')
    p.add_argument('--cert')
    p.add_argument('--key')
    p.add_argument('--acs-blob')
    p.add_argument('--account')
    args = p.parse_args()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    scheme = 'http'
    if args.cert:
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(args.cert, args.key)
        server.socket = context.wrap_socket(server.socket, server_side=True)
        scheme = 'https'
    host, port = server.socket.getsockname()[:2]
    Handler.service = Service(args, '%s://%s:%d' % (scheme, host, port))
    print('listening %s %d' % (host, port), flush=True)
    server.serve_forever()


if __name__ == '__main__':
    try:
        main()
    except KeyboardInterrupt:
        sys.exit(0)
