#!/usr/bin/env python3
"""Stand-in for the cloud sign-in service (not the real service): a small OAuth 2 / OpenID
Connect authorization server over HTTPS, Python 3 standard library only.

  GET  /oauth2/oauth-authorize  authorization-code request (PKCE S256); no sign-in page: the
                                configured user is signed in at once and the browser is sent to
                                redirect_uri with code and state
  POST /oauth2/oauth-token      grant_type=authorization_code (checks redirect_uri, client and
                                code_verifier) or refresh_token; answers access and refresh
                                tokens and, for openid, an unsigned id_token; invalid_grant for
                                an unknown, used or revoked code or refresh token
  POST /oauth2/oauth-revoke     token=<refresh token>: forgets it

    python3 oauth_server.py --cert CERT.pem --key KEY.pem [--port 0] [--expires-in 3600]
        [--user sub:email:given:family]

Prints "listening <host> <port>" once it accepts connections.
"""
import argparse
import base64
import hashlib
import json
import os
import ssl
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlencode, urlparse


def b64url(data):
    return base64.urlsafe_b64encode(data).rstrip(b'=').decode()


class State:
    def __init__(self, expires_in, user, issuer):
        self.expires_in, self.user, self.issuer = expires_in, user, issuer
        self.lock = threading.Lock()
        self.codes = {}            # code -> authorize request parameters
        self.refresh_tokens = {}   # refresh token -> client id

    def id_token(self, client_id, nonce):
        now = int(time.time())
        sub, email, given, family = self.user
        claims = {'iss': self.issuer, 'sub': sub, 'aud': client_id, 'iat': now,
                  'exp': now + self.expires_in, 'email': email, 'given_name': given, 'family_name': family}
        if nonce:
            claims['nonce'] = nonce
        header = {'alg': 'none', 'typ': 'JWT'}
        return '%s.%s.' % (b64url(json.dumps(header).encode()), b64url(json.dumps(claims).encode()))


class Handler(BaseHTTPRequestHandler):
    state = None

    def log_message(self, fmt, *args):
        sys.stderr.write('oauth stand-in: ' + fmt % args + '\n')

    def send_json(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Cache-Control', 'no-store')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def form(self):
        length = int(self.headers.get('Content-Length', 0))
        fields = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode()).items()}
        auth = self.headers.get('Authorization', '')
        if auth.startswith('Basic ') and 'client_id' not in fields:
            fields['client_id'] = base64.b64decode(auth[6:]).decode().split(':', 1)[0]
        return fields

    def do_GET(self):
        url = urlparse(self.path)
        if url.path != '/oauth2/oauth-authorize':
            return self.send_json(404, {'error': 'not_found'})
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        if q.get('response_type') != 'code' or not q.get('redirect_uri') or not q.get('client_id'):
            return self.send_json(400, {'error': 'invalid_request'})
        code = b64url(os.urandom(18))
        with self.state.lock:
            self.state.codes[code] = q
        target = {'code': code}
        if 'state' in q:
            target['state'] = q['state']
        self.send_response(302)
        self.send_header('Location', q['redirect_uri'] + ('&' if '?' in q['redirect_uri'] else '?') + urlencode(target))
        self.send_header('Content-Length', '0')
        self.end_headers()

    def issue(self, client_id, scope, nonce=None, refresh_token=None):
        body = {'access_token': b64url(os.urandom(24)), 'token_type': 'Bearer',
                'expires_in': self.state.expires_in}
        if refresh_token is None:
            refresh_token = b64url(os.urandom(24))
            with self.state.lock:
                self.state.refresh_tokens[refresh_token] = client_id
            if 'openid' in (scope or '').split():
                body['id_token'] = self.state.id_token(client_id, nonce)
        body['refresh_token'] = refresh_token
        return body

    def do_POST(self):
        path = urlparse(self.path).path
        f = self.form()
        if path == '/oauth2/oauth-revoke':
            with self.state.lock:
                self.state.refresh_tokens.pop(f.get('token'), None)
            return self.send_json(200, {})
        if path != '/oauth2/oauth-token':
            return self.send_json(404, {'error': 'not_found'})
        grant = f.get('grant_type')
        if grant == 'authorization_code':
            with self.state.lock:
                request = self.state.codes.pop(f.get('code'), None)
            if request is None or request['redirect_uri'] != f.get('redirect_uri') \
                    or request['client_id'] != f.get('client_id'):
                return self.send_json(400, {'error': 'invalid_grant'})
            challenge = request.get('code_challenge')
            if challenge is not None:
                verifier = f.get('code_verifier', '')
                if request.get('code_challenge_method') == 'S256':
                    verifier = b64url(hashlib.sha256(verifier.encode()).digest())
                if verifier != challenge:
                    return self.send_json(400, {'error': 'invalid_grant'})
            return self.send_json(200, self.issue(request['client_id'], request.get('scope'), request.get('nonce')))
        if grant == 'refresh_token':
            token = f.get('refresh_token')
            with self.state.lock:
                client_id = self.state.refresh_tokens.get(token)
            if client_id is None or client_id != f.get('client_id', client_id):
                return self.send_json(400, {'error': 'invalid_grant'})
            return self.send_json(200, self.issue(client_id, f.get('scope'), refresh_token=token))
        return self.send_json(400, {'error': 'unsupported_grant_type'})


def main():
    p = argparse.ArgumentParser(description=__doc__.split('\n')[0])
    p.add_argument('--host', default='127.0.0.1')
    p.add_argument('--port', type=int, default=8443)
    p.add_argument('--cert', required=True)
    p.add_argument('--key', required=True)
    p.add_argument('--expires-in', type=int, default=3600)
    p.add_argument('--user', default='user-1:user@example.com:Ada:Lovelace')
    args = p.parse_args()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(args.cert, args.key)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    host, port = server.socket.getsockname()[:2]
    Handler.state = State(args.expires_in, args.user.split(':', 3), 'https://%s:%d' % (host, port))
    print('listening %s %d' % (host, port), flush=True)
    server.serve_forever()


if __name__ == '__main__':
    try:
        main()
    except KeyboardInterrupt:
        sys.exit(0)
