#!/usr/bin/env python3
"""Stand-in for the cloud sign-in service (not the real service): a small OAuth 2 / OpenID
Connect authorization server over HTTPS (plain HTTP without --cert), Python 3 standard library
only.

  GET  /oauth2/oauth-authorize  authorization-code request (PKCE S256); no sign-in page: the
                                configured user is signed in at once and the browser is sent to
                                redirect_uri with code and state
  POST /oauth2/oauth-token      grant_type=authorization_code (checks redirect_uri, client and
                                code_verifier) or refresh_token; answers access and refresh
                                tokens and, for openid, an unsigned id_token; invalid_grant for
                                an unknown, used or revoked code or refresh token
  POST /oauth2/oauth-revoke     token=<refresh token>: forgets it

The older OAuth 1.0a sign-in (HMAC-SHA1 signed Authorization headers, RFC 5849), for the
consumers given with --consumer KEY:SECRET:
  POST /oauth/v1.0/request_token  a request token for the signed oauth_callback
  GET  /oauth/v1.0/authorize      ?oauth_token=<request token>: no sign-in page: the configured
                                  user is signed in at once and the browser is sent to the
                                  callback with oauth_token and oauth_verifier
  POST /oauth/v1.0/access_token   request token + verifier (signed with the request token's
                                  secret): the access token and secret; 401 for a bad signature,
                                  an unknown or used token or a wrong verifier

    python3 oauth_server.py [--cert CERT.pem --key KEY.pem] [--port 0] [--expires-in 3600]
        [--user sub:email:given:family] [--consumer KEY:SECRET ...]

Prints "listening <host> <port>" once it accepts connections.
"""
import argparse
import base64
import hashlib
import hmac
import json
import os
import ssl
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlencode, urlparse


def b64url(data):
    return base64.urlsafe_b64encode(data).rstrip(b'=').decode()


class State:
    def __init__(self, expires_in, user, issuer):
        self.expires_in, self.user, self.issuer = expires_in, user, issuer
        self.lock = threading.Lock()
        self.codes = {}            # code -> authorize request parameters
        self.refresh_tokens = {}   # refresh token -> client id
        self.consumers = {}        # OAuth 1.0a consumer key -> secret
        self.tokens1 = {}          # OAuth 1.0a token -> {secret, consumer, callback, verifier, access}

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

    def oauth1(self, path):
        """Checks an OAuth 1.0a signed request; answers its oauth_* parameters, or None."""
        enc = lambda v: quote(v, safe='~-._')
        auth = self.headers.get('Authorization', '')
        if not auth.startswith('OAuth '):
            return None
        p = {}
        for part in auth[6:].split(','):
            k, _, v = part.strip().partition('=')
            p[unquote(k)] = unquote(v.strip('"'))
        p.pop('realm', None)
        signature = p.pop('oauth_signature', '')
        secret = self.state.consumers.get(p.get('oauth_consumer_key'))
        token = self.state.tokens1.get(p.get('oauth_token')) if 'oauth_token' in p else None
        if secret is None or p.get('oauth_signature_method') != 'HMAC-SHA1' or ('oauth_token' in p and token is None):
            return None
        scheme = self.state.issuer.split(':', 1)[0]
        base = '&'.join([self.command, enc('%s://%s%s' % (scheme, self.headers['Host'], path)),
                         enc('&'.join('%s=%s' % kv for kv in sorted((enc(k), enc(v)) for k, v in p.items())))])
        key = enc(secret) + '&' + enc(token['secret'] if token else '')
        expected = base64.b64encode(hmac.new(key.encode(), base.encode(), hashlib.sha1).digest()).decode()
        return p if hmac.compare_digest(expected, signature) else None

    def send_form(self, body):
        data = urlencode(body).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/x-www-form-urlencoded')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        if url.path == '/oauth/v1.0/authorize':
            q = {k: v[0] for k, v in parse_qs(url.query).items()}
            with self.state.lock:
                token = self.state.tokens1.get(q.get('oauth_token'))
                if token is None or token['access'] or token['verifier']:
                    return self.send_json(401, {'error': 'unknown_token'})
                token['verifier'] = b64url(os.urandom(12))
            callback = token['callback']
            target = urlencode({'oauth_token': q['oauth_token'], 'oauth_verifier': token['verifier']})
            self.send_response(302)
            self.send_header('Location', callback + ('&' if '?' in callback else '?') + target)
            self.send_header('Content-Length', '0')
            return self.end_headers()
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
        if path in ('/oauth/v1.0/request_token', '/oauth/v1.0/access_token'):
            p = self.oauth1(path)
            with self.state.lock:
                if p is not None and path.endswith('request_token') and 'oauth_token' not in p and p.get('oauth_callback'):
                    new = {'secret': b64url(os.urandom(18)), 'consumer': p['oauth_consumer_key'],
                           'callback': p['oauth_callback'], 'verifier': None, 'access': False}
                elif p is not None and path.endswith('access_token') and 'oauth_token' in p:
                    request = self.state.tokens1.get(p['oauth_token'])
                    if request['access'] or not request['verifier'] or request['verifier'] != p.get('oauth_verifier') \
                            or request['consumer'] != p['oauth_consumer_key']:
                        return self.send_json(401, {'error': 'invalid_verifier'})
                    del self.state.tokens1[p['oauth_token']]
                    new = {'secret': b64url(os.urandom(18)), 'consumer': request['consumer'], 'callback': None,
                           'verifier': None, 'access': True}
                else:
                    return self.send_json(401, {'error': 'invalid_signature'})
                token = b64url(os.urandom(18))
                self.state.tokens1[token] = new
            body = {'oauth_token': token, 'oauth_token_secret': new['secret']}
            if not new['access']:
                body['oauth_callback_confirmed'] = 'true'
            return self.send_form(body)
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
    p.add_argument('--cert', help='serve HTTPS with this certificate (else plain HTTP)')
    p.add_argument('--key')
    p.add_argument('--expires-in', type=int, default=3600)
    p.add_argument('--user', default='user-1:user@example.com:Ada:Lovelace')
    p.add_argument('--consumer', action='append', default=[], help='OAuth 1.0a consumer KEY:SECRET')
    args = p.parse_args()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    scheme = 'http'
    if args.cert:
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(args.cert, args.key)
        server.socket = context.wrap_socket(server.socket, server_side=True)
        scheme = 'https'
    host, port = server.socket.getsockname()[:2]
    Handler.state = State(args.expires_in, args.user.split(':', 3), '%s://%s:%d' % (scheme, host, port))
    Handler.state.consumers = dict(c.split(':', 1) for c in args.consumer)
    print('listening %s %d' % (host, port), flush=True)
    server.serve_forever()


if __name__ == '__main__':
    try:
        main()
    except KeyboardInterrupt:
        sys.exit(0)
