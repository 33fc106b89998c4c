#!/usr/bin/env python3
"""Stand-in for the Dalratix ID+ service, which cannot be reached here; not the service itself.

Listens on 127.0.0.1 and answers POST /api/3.0/EmailAuthScore as the stage expects:
- an Authorization header other than "DalratixApiKey KEY": status 403, no "decision" node;
- else "accept" when firstName, surName and country equal those of one person in the people file
  and at least one of email, mobileNumber or physicalAddress sent equals that person's, "reject" when not.

Usage: python3 stubs/idplus_stub.py --port 8089 --api-key KEY --people stubs/people.json
"""
import argparse
import json
from http.server import BaseHTTPRequestHandler, HTTPServer

PATH = "/api/3.0/EmailAuthScore"
NAME_FIELDS = ("firstName", "surName", "country")
CONTACT_FIELDS = ("email", "mobileNumber", "physicalAddress")


def decide(body, people):
    """Returns "accept" when the body names a known person with one matching contact, else "reject"."""
    for person in people:
        if all(body.get(field) == person.get(field) for field in NAME_FIELDS) and any(
                body.get(field) is not None and body.get(field) == person.get(field) for field in CONTACT_FIELDS):
            return "accept"
    return "reject"


def handler_for(api_key, people):
    class Handler(BaseHTTPRequestHandler):
        def do_POST(self):
            body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
            if self.path != PATH:
                status, answer = 404, {"error": "not found"}
            elif self.headers.get("Authorization") != "DalratixApiKey " + api_key:
                status, answer = 403, {"error": "invalid API key"}
            else:
                status, answer = 200, {"decision": {"response": decide(json.loads(body), people)}}
            data = json.dumps(answer).encode("utf-8")
            self.send_response(status)
            self.send_header("Content-Type", "application/json")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

    return Handler


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, required=True)
    parser.add_argument("--api-key", required=True)
    parser.add_argument("--people", required=True, help="JSON list of known people")
    args = parser.parse_args()
    with open(args.people, encoding="utf-8") as people_file:
        people = json.load(people_file)
    server = HTTPServer(("127.0.0.1", args.port), handler_for(args.api_key, people))
    print("ID+ stand-in listening on http://127.0.0.1:%d%s" % (args.port, PATH), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
