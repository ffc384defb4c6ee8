#!/usr/bin/env python3
"""Stand-in for the cloud's GraphQL endpoints (not the real services): answers the operations the
app sends to the VMS API and to the ACX API, by operation name, computed from a data file that a
user writes. Python 3 standard library only; no general GraphQL engine.

  VMS  organizations(skip, take, filter)       the user's organizations, one page at a time;
                                               filter ACS_EDGE keeps those with "acsEdge": true
       getCameraStationsInOrganization(organizationId, includeInactive, filter)
  ACX  getDataUsage(orgArn, dataUsageInput)    the organization's TURN data usage
       getSubscriptions(orgArn)                push subscriptions kept by this process
       createPushEventSubscription(input)      adds one
       deletePushEventSubscription(input)      removes one by its arn

Requests are POSTed as JSON ({"operationName", "query", "variables"}) to any path and must carry
an Authorization: Bearer header. The data file looks like stubs/graphql/example-data.json.

    python3 graphql_server.py --data DATA.json [--port 0] [--cert CERT.pem --key KEY.pem]

Prints "listening <host> <port>" once it accepts connections.
"""
import argparse
import json
import ssl
import sys
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


def org_id(arn):
    return str(arn).split(':')[-1]


class Api:
    def __init__(self, data):
        self.data = data
        self.lock = threading.Lock()
        self.subscriptions = []

    def organizations(self, v):
        orgs = self.data.get('organizations', [])
        if v.get('filter') == 'ACS_EDGE':
            orgs = [o for o in orgs if o.get('acsEdge')]
        skip = v.get('skip') or 0
        take = v.get('take')
        page = orgs[skip:] if take is None else orgs[skip:skip + take]
        return {'organizations3': {
            'organizations': [{
                'arn': o['arn'], 'name': o['name'], 'description': o.get('description'),
                'self': {'myAxisPrincipal': {'accesses': [
                    {'applicationRole': a['role'], 'target': {'arn': a['arn']}} for a in o.get('accesses', [])]}},
                'resourceGroups': [{'arn': g['arn'], 'name': g['name'], 'description': g.get('description')}
                                   for g in o.get('resourceGroups', [])],
            } for o in page],
            'page': {'skip': skip, 'take': take, 'total': len(orgs)},
        }}

    def getCameraStationsInOrganization(self, v):
        stations = [s for s in self.data.get('cameraStations', [])
                    if s['organizationId'] == v.get('organizationId')
                    and (v.get('includeInactive') or s.get('isActive', True))]
        wanted = ((v.get('filter') or {}).get('capabilityIds'))
        if wanted:
            stations = [s for s in stations if any(c['id'] in wanted for c in s.get('capabilities', []))]
        fields = ['id', 'inventoryId', 'name', 'organizationId', 'organizationName', 'resourceGroupId',
                  'resourceGroupName', 'resourceGroupArn', 'isActive', 'serverType', 'lastSeen',
                  'localServerId', 'capabilities']
        return {'cameraStationsInOrganization': {'cameraStations': [
            {f: s.get(f, True if f == 'isActive' else None) for f in fields} for s in stations]}}

    def getDataUsage(self, v):
        usage = self.data.get('dataUsage', {}).get(org_id(v.get('orgArn')))
        if usage is None:
            return {'organization': None}
        return {'organization': {'turnDataUsage': {
            'limitInBytes': str(usage['limitInBytes']), 'usageInBytes': str(usage['usageInBytes']),
            'limitReached': usage['usageInBytes'] >= usage['limitInBytes'],
            'updatedAt': usage.get('updatedAt', time.strftime('%Y-%m-%dT%H:%M:%S.000Z', time.gmtime()))}}}

    def getSubscriptions(self, v):
        with self.lock:
            mine = [dict(s, __typename='PushEventSubscription') for s in self.subscriptions
                    if s['organization'] == org_id(v.get('orgArn'))]
        for s in mine:
            s.pop('organization')
        return {'organization': {'eventSubscriptions': {'subscriptions': mine}}}

    def createPushEventSubscription(self, v):
        i = v['input']
        arn = 'arn:subscription:%s' % uuid.uuid4()
        sub = {'organization': self.organization_of(i['resourceArn']),
               'devices': [{'application': i['application'], 'deviceToken': i['deviceToken'], 'platform': i['platform']}],
               'subscriptionArn': arn, 'resourceArn': i['resourceArn'], 'eventTypes': i['eventTypes'],
               'unsubscribeLink': 'https://unsubscribe.example/%s' % arn}
        with self.lock:
            self.subscriptions.append(sub)
        answer = dict(sub)
        answer.pop('organization')
        return {'createPushEventSubscription': {'subscription': answer}}

    def deletePushEventSubscription(self, v):
        arn = v['input']['arn']
        with self.lock:
            self.subscriptions = [s for s in self.subscriptions if s['subscriptionArn'] != arn]
        return {'deleteEventSubscription': {'arn': arn}}

    def organization_of(self, resource_arn):
        for o in self.data.get('organizations', []):
            if org_id(o['arn']) in str(resource_arn):
                return org_id(o['arn'])
        return org_id(resource_arn)


class Handler(BaseHTTPRequestHandler):
    api = None

    def log_message(self, fmt, *args):
        sys.stderr.write('graphql stand-in: ' + fmt % args + '\n')

    def send_json(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))) or b'{}')
        if not self.headers.get('Authorization', '').startswith('Bearer ') or \
                self.headers['Authorization'] == 'Bearer ':
            return self.send_json(401, {'errors': [{'message': 'Unauthorized'}]})
        operation = getattr(self.api, body.get('operationName') or '', None)
        if operation is None:
            return self.send_json(200, {'errors': [{'message': 'Unknown operation %s' % body.get('operationName'),
                                                    'extensions': {'code': 'GRAPHQL_VALIDATION_FAILED'}}]})
        try:
            self.send_json(200, {'data': operation(body.get('variables') or {})})
        except (KeyError, TypeError, ValueError) as e:
            self.send_json(200, {'errors': [{'message': 'Bad variables: %s' % e,
                                             'extensions': {'code': 'BAD_USER_INPUT'}}]})


def main():
    p = argparse.ArgumentParser(description=__doc__.split('\n')[0])
    p.add_argument('--host', default='127.0.0.1')
    p.add_argument('--port', type=int, default=8080)
    p.add_argument('--data', required=True)
    p.add_argument('--cert')
    p.add_argument('--key')
    args = p.parse_args()
    with open(args.data, encoding='utf-8') as f:
        Handler.api = Api(json.load(f))
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    if args.cert:
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(args.cert, args.key)
        server.socket = context.wrap_socket(server.socket, server_side=True)
    print('listening %s %d' % server.socket.getsockname()[:2], flush=True)
    server.serve_forever()


if __name__ == '__main__':
    try:
        main()
    except KeyboardInterrupt:
        sys.exit(0)
