// Stand-in server for local runs and tests: it is NOT the event web service, Parse, IndoorPin, Facebook or LinkedIn.
// It answers the calls the app makes, from state held in memory and seeded from a data file.
// Usage: node stubs/server/server.js [data.json]   (http on 127.0.0.1:80; https on 443 when target/stubs/server.{key,crt} exist)
'use strict';
const http = require('http'), https = require('https'), net = require('net'), fs = require('fs'), path = require('path');
const zlib = require('zlib'), crypto = require('crypto');
const ROOT = path.resolve(__dirname, '../..'), DATA = process.argv[2] || path.join(__dirname, 'data.json');
let db;

const pad = n => String(n).padStart(2, '0');
const ymd = d => `${d.getFullYear()}-${pad(d.getMonth() + 1)}-${pad(d.getDate())}`;
const now = () => { const d = new Date(); return `${ymd(d)} ${pad(d.getHours())}:${pad(d.getMinutes())}:${pad(d.getSeconds())}`; };
function load() {
  db = JSON.parse(fs.readFileSync(DATA, 'utf8'));
  (function walk(o) { // "today", "today+N", "today-N" become dates
    for (const k in o) {
      const v = o[k], m = typeof v == 'string' && /^today([+-]\d+)?$/.exec(v);
      if (m) { const d = new Date(); d.setDate(d.getDate() + +(m[1] || 0)); o[k] = ymd(d); } else if (v && typeof v == 'object') walk(v);
    }
  })(db);
  for (const k of ['visitors', 'agendas', 'ratings', 'checkins', 'messages', 'customers', 'pushes', 'down', 'requests']) db[k] = db[k] || [];
  db.parse = db.parse || {}; db.uploads = {};
}

// ---- helpers over the state
const find = (t, id) => db[t].find(x => x.id == id);
const nextId = (t, k = 'id') => db[t].reduce((m, x) => Math.max(m, x[k]), 0) + 1;
const lang = ab => db.languages[ab] ? ab : 'EN';
const T = (o, ab) => o == null ? null : (o[ab] != null ? o[ab] : o.EN);
const sum = a => a.reduce((s, x) => s + x, 0);
const avg = a => a.length ? Math.round(sum(a) / a.length * 100) / 100 : 0;
const sqlDate = s => { const m = /^(\d{4})[/-](\d{1,2})[/-](\d{1,2})$/.exec(s || ''); return m ? `${m[1]}-${pad(m[2])}-${pad(m[3])}` : s || ''; };
const image = s => !s ? db.settings.default_image : /^\w+:\/\//.test(s) ? s : db.settings.profile_image_url_base + s;
const pub = v => v && { id: v.id, name: v.name, surname: v.surname, image: image(v.image), company: v.company, position: v.position };
const account = v => { const { password, application_id, device_info, ...a } = v; return { ...a, image: image(v.image) }; };
const order = (a, b) => (a.date + a.start_time + a.end_time).localeCompare(b.date + b.start_time + b.end_time) || a.id - b.id;
const total = (vid, eid) => sum(db.checkins.filter(c => c.visitor_id == vid).map(c => find('game_points', c.game_point_id))
  .filter(g => g && g.event_id == eid).map(g => g.point));

// ---- JSON shapes of the app's models, in language ab
function company(c, ab) {
  const { description, ...r } = c;
  return { ...r, company_text: { lang_id: db.languages[ab], company_id: c.id, description: T(description, ab) } };
}
function speaker(s, ab) {
  const { biography, ...r } = s;
  return { ...r, speaker_text: { lang_id: db.languages[ab], speaker_id: s.id, biography: T(biography, ab) } };
}
const hall = (h, ab) => h && { id: h.id, event_id: h.event_id, indoorpin_beacon_id: h.indoorpin_beacon_id,
  event_hall_text: { event_hall_id: h.id, lang_id: db.languages[ab], title: T(h.title, ab) } };
const session = (s, ab) => ({
  id: s.id, date: s.date, start_time: s.start_time, end_time: s.end_time, event_id: s.event_id, event_hall_id: s.hall_id,
  session_text: { session_id: s.id, lang_id: db.languages[ab], title: T(s.title, ab), description: T(s.description, ab) },
  event_hall: hall(find('halls', s.hall_id), ab),
  session_speakers: db.session_speakers.filter(x => x.session_id == s.id).map(x => ({
    id: x.id, company_id: x.company_id, speaker_id: x.speaker_id, session_id: s.id,
    company: x.company_id ? company(find('companies', x.company_id), ab) : null,
    speaker: x.speaker_id ? speaker(find('speakers', x.speaker_id), ab) : null })),
});
const sessions = (f, ab) => db.sessions.filter(f).sort(order).map(s => session(s, ab));
function event(e, ab) {
  const { title, description, game_info, floors, application_id, ...r } = e, c = find('centers', e.center_id);
  return { ...r,
    event_text: { event_id: e.id, lang_id: db.languages[ab], title: T(title, ab), description: T(description, ab), game_info: T(game_info, ab) },
    floors: floors.map(id => ({ indoorpin_floor_id: id, event_id: e.id, floor_plan_image: db.ip_floors.find(f => f.floor_id == id).floor_image })),
    center: c && { id: c.id, address: c.address, lat: c.lat, lon: c.lon,
      indoorpin_branch_id: c.indoorpin_branch_id, indoorpin_company_id: c.indoorpin_company_id,
      center_text: { center_id: c.id, lang_id: db.languages[ab], name: T(c.name, ab) } } };
}

// ---- the event web service: /ws/<name>.php, the request is a JSON object
const VISITOR_KEYS = ['name', 'surname', 'email', 'phone', 'company', 'position', 'gender', 'social_app_id', 'device_info'];
const WS = {
  visitor_connect(q) {
    const email = String(q.email || '').toLowerCase(), social = q.social_app_id ? String(q.social_app_id) : '';
    if (!email && !social) return { success: 0, error: 'email or social_app_id is required' };
    let v = db.visitors.find(x => social ? x.social_app_id == social && x.connect_type == q.connect_type
      : String(x.email || '').toLowerCase() == email);
    if (!v) {
      v = { id: nextId('visitors'), application_id: +q.application_id || 0, password: q.password || '', connect_type: +q.connect_type || 0,
        date_of_birth: sqlDate(q.date_of_birth), image: q.image || '', date_of_registration: now() };
      for (const k of VISITOR_KEYS) v[k] = q[k] == null ? '' : String(q[k]);
      db.visitors.push(v);
    }
    return { success: 1, id: v.id };
  },
  visitor_login(q) {
    const v = q.email && db.visitors.find(x => String(x.email || '').toLowerCase() == String(q.email).toLowerCase());
    return v && v.password && v.password === q.password ? { success: 1, visitor: account(v) } : { success: 0, error: T(db.texts.login_failed, 'EN') };
  },
  update_visitor(q) {
    const v = find('visitors', q.id);
    if (!v) return { success: 0, error: 'unknown visitor' };
    for (const k of VISITOR_KEYS) if (q[k] != null) v[k] = String(q[k]);
    if (q.image != null) v.image = q.image;
    if (q.date_of_birth != null) v.date_of_birth = sqlDate(q.date_of_birth);
    if (q.connect_type != null) v.connect_type = +q.connect_type;
    if (q.password) v.password = q.password;
    return { success: 1 };
  },
  get_event_centers: (q, ab) => ({ success: 1, event_array: db.events.filter(e => e.application_id == q.application_id)
    .sort((a, b) => a.start_date.localeCompare(b.start_date)).map(e => event(e, ab)) }),
  get_event_session_all: (q, ab) => ({ success: 1, sessions: sessions(s => s.event_id == q.event_id, ab) }),
  get_event_session(q, ab) {
    const s = find('sessions', q.id);
    if (!s) return { success: 0, error: 'unknown session' };
    const r = db.ratings.filter(x => x.session_id == s.id), mine = r.find(x => x.visitor_id == q.visitor_id);
    return { success: 1, session: session(s, ab),
      visitors: db.agendas.filter(a => a.session_id == s.id).map(a => pub(find('visitors', a.visitor_id))),
      my_point: mine ? mine.point : 0, total_point: avg(r.map(x => x.point)) };
  },
  insert_session_rating(q) { // one rating per visitor and session; 0 takes it back
    if (!find('sessions', q.session_id) || !find('visitors', q.visitor_id)) return { success: 0, error: 'unknown session or visitor' };
    db.ratings = db.ratings.filter(x => !(x.session_id == q.session_id && x.visitor_id == q.visitor_id));
    const p = Math.min(5, Math.max(0, Math.round(+q.point || 0)));
    if (p) db.ratings.push({ visitor_id: +q.visitor_id, session_id: +q.session_id, point: p });
    return { success: 1, total_rating: avg(db.ratings.filter(x => x.session_id == q.session_id).map(x => x.point)) };
  },
  insert_agenda(q) {
    if (!find('sessions', q.session_id) || !find('visitors', q.visitor_id)) return { success: 0, error: 'unknown session or visitor' };
    if (!db.agendas.some(a => a.session_id == q.session_id && a.visitor_id == q.visitor_id))
      db.agendas.push({ visitor_id: +q.visitor_id, session_id: +q.session_id });
    return { success: 1 };
  },
  get_agenda_all(q, ab) {
    const mine = db.agendas.filter(a => a.visitor_id == q.visitor_id).map(a => a.session_id);
    return { success: 1, agendas: sessions(s => s.event_id == q.event_id && mine.includes(s.id), ab) };
  },
  delete_agenda(q) {
    const n = db.agendas.length;
    db.agendas = db.agendas.filter(a => !(a.session_id == q.session_id && a.visitor_id == q.visitor_id));
    return db.agendas.length < n ? { success: 1 } : { success: 0, error: 'not in the agenda' };
  },
  get_nearby_sessions(q, ab) {
    const halls = db.halls.filter(h => h.indoorpin_beacon_id > 0 && h.indoorpin_beacon_id == q.indoorpin_beacon_id
      && db.events.some(e => e.id == h.event_id && e.center_id == q.center_id)).map(h => h.id);
    return { success: 1, sessions: sessions(s => halls.includes(s.hall_id), ab) };
  },
  get_secret_all: (q, ab) => ({ success: 1, total: total(q.visitor_id, q.event_id), secrets: db.game_points.filter(g => g.event_id == q.event_id)
    .map(g => ({ lang_id: db.languages[ab], game_point_id: g.id, point: g.point, is_secret: g.is_secret, event_id: g.event_id,
      secret_text: { lang_id: db.languages[ab], game_point_id: g.id, question: T(g.question, ab) } })) }),
  get_beaconid_eventhall(q, ab) {
    const h = db.halls.find(x => x.event_id == q.event_id && x.indoorpin_beacon_id > 0 && x.indoorpin_beacon_id == q.indoorpin_beacon_id);
    if (h) return { success: 1, event_hall: hall(h, ab) };
    const b = db.event_beacons.find(x => x.event_id == q.event_id && x.indoorpin_beacon_id == q.indoorpin_beacon_id);
    return b ? { success: 1, event_beacon: { event_id: b.event_id, lang_id: db.languages[ab], text: T(b.text, ab),
      indoorpin_beacon_id: b.indoorpin_beacon_id } }
      : { success: 0, error: 'nothing at this beacon' };
  },
  insert_checkin(q, ab) { // each game point scores once per visitor
    const g = db.game_points.find(x => x.event_id == q.event_id && x.indoorpin_beacon_id == q.indoorpin_beacon_id), vid = +q.visitor_id;
    const r = !g ? { success: 0, message: T(db.texts.checkin_none, ab) }
      : db.checkins.some(c => c.visitor_id == vid && c.game_point_id == g.id) ? { success: 0, message: T(db.texts.checkin_again, ab) }
      : (db.checkins.push({ visitor_id: vid, game_point_id: g.id }), { success: 1, message: T(db.texts.checkin_ok, ab).replace('%d', g.point) });
    return { ...r, total: total(vid, q.event_id) };
  },
  get_leaderboard(q) {
    const rows = [...new Set(db.checkins.map(c => c.visitor_id))].map(id => ({ total: total(id, q.event_id), visitor: pub(find('visitors', id)) }));
    return { success: 1, leaderboard: rows.filter(r => r.total > 0 && r.visitor).sort((a, b) => b.total - a.total || a.visitor.id - b.visitor.id) };
  },
  get_online_visitors: q => ({ success: 1, visitors: db.visitors.filter(v => v.application_id == q.application_id).map(pub) }),
  get_event_sponsor(q, ab) {
    const type = s => find('sponsor_types', s.sponsor_type_id);
    return { success: 1, sponsors: db.sponsors.filter(s => s.event_id == q.event_id)
      .sort((a, b) => type(a).order_no - type(b).order_no || a.company_id - b.company_id).map(s => {
        const t = type(s);
        return { ...s, company: company(find('companies', s.company_id), ab), sponsor_type: { id: t.id, order_no: t.order_no, center_id: t.center_id,
          sponsor_type_text: { sponsor_type_id: t.id, lang_id: db.languages[ab], type: T(t.type, ab) } } };
      }) };
  },
  get_new_messages(q) { // each message is handed out once
    const m = db.messages.filter(x => x.receiver_id == q.visitor_id && !x.delivered);
    m.forEach(x => x.delivered = true);
    return { success: 1, senders: [...new Set(m.map(x => x.sender_id))].map(id => pub(find('visitors', id))).filter(Boolean),
      messages: m.map(({ delivered, ...x }) => x) };
  },
  insert_message(q) {
    if (!find('visitors', q.sender_id) || !find('visitors', q.receiver_id) || !q.message_text)
      return { success: 0, error: 'unknown visitor or empty text' };
    const m = { message_id: nextId('messages', 'message_id'), sender_id: +q.sender_id, receiver_id: +q.receiver_id,
      message_text: String(q.message_text), message_sent_time: now() };
    db.messages.push(m);
    return { success: 1, message_id: m.message_id };
  },
};

function upload(req, body) { // multipart/form-data: text parts app_id, folder; one file part
  const b = /boundary=(?:"([^"]+)"|([^;]+))/.exec(req.headers['content-type'] || '');
  if (!b) return { success: 0, error: 'not multipart' };
  const sep = Buffer.from('--' + (b[1] || b[2])), f = {};
  let file;
  for (let i = body.indexOf(sep); i >= 0;) {
    const j = body.indexOf(sep, i + sep.length);
    if (j < 0) break;
    const part = body.subarray(i + sep.length + 2, j - 2), h = part.indexOf('\r\n\r\n');
    const head = part.subarray(0, h).toString(), data = part.subarray(h + 4);
    const name = /name="([^"]*)"/.exec(head), fn = /filename="([^"]*)"/.exec(head), type = /content-type:\s*(\S+)/i.exec(head);
    if (fn) file = { name: fn[1], type: type ? type[1] : 'application/octet-stream', data: Buffer.from(data) };
    else if (name) f[name[1]] = data.toString();
    i = j;
  }
  if (!file || !file.name) return { success: 0, error: 'no file part' };
  const p = '/' + [f.folder, file.name].filter(Boolean).join('/').replace(/^\/+/, '');
  db.uploads[p] = { ...file, app_id: f.app_id };
  return { success: 1, file: file.name, url: 'http://localhost' + p };
}

// ---- Parse REST (parse-android 1.15.8)
const oid = () => crypto.randomBytes(5).toString('hex');
const iso = () => new Date().toISOString();
function applyOps(o, body) {
  for (const [k, v] of Object.entries(body)) {
    if (k == '_method' || k == 'objectId' || k == 'createdAt' || k == 'updatedAt') continue;
    const op = v && v.__op, old = Array.isArray(o[k]) ? o[k] : [];
    if (!op) o[k] = v;
    else if (op == 'Delete') delete o[k];
    else if (op == 'Increment') o[k] = (o[k] || 0) + v.amount;
    else if (op == 'Add') o[k] = old.concat(v.objects);
    else if (op == 'AddUnique') o[k] = old.concat(v.objects.filter(x => !old.some(y => JSON.stringify(y) == JSON.stringify(x))));
    else if (op == 'Remove') o[k] = old.filter(y => !v.objects.some(x => JSON.stringify(y) == JSON.stringify(x)));
    else if (op == 'Batch') for (const sub of v.ops) applyOps(o, { [k]: sub });
  }
  return o;
}
const matches = (o, where) => Object.entries(typeof where == 'string' ? JSON.parse(where) : where || {}).every(([k, v]) => JSON.stringify(o[k]) == JSON.stringify(v));
const publicUser = ({ password, ...u }) => u;
function parse(req, p, body) {
  const m = body._method || req.method, cls = p.startsWith('classes/') ? p.split('/')[1] : null, id = cls && p.split('/')[2];
  const store = cls && (db.parse[cls] = db.parse[cls] || {}), token = req.headers['x-parse-session-token'];
  const err = (status, code, error) => [status, { code, error }];
  if (p == 'login') {
    const u = Object.values(db.parse._User || {}).find(x => x.username == body.username && x.password == body.password);
    if (!u) return err(404, 101, 'Invalid username/password.');
    u.sessionToken = 'r:' + crypto.randomBytes(16).toString('hex');
    return [200, publicUser(u)];
  }
  if (p == 'users/me') {
    const u = token && Object.values(db.parse._User || {}).find(x => x.sessionToken == token);
    return u ? [200, publicUser(u)] : err(400, 209, 'Invalid session token');
  }
  if (p == 'logout') {
    for (const u of Object.values(db.parse._User || {})) if (token && u.sessionToken == token) delete u.sessionToken;
    return [200, {}];
  }
  if (p == 'push') { db.pushes.push({ where: body.where || {}, data: body.data || {}, time: iso() }); return [200, { result: true }]; }
  if (!cls) return [200, {}];
  if (id) {
    const o = store[id];
    if (!o) return err(404, 101, 'Object not found.');
    if (m == 'GET') return [200, cls == '_User' ? publicUser(o) : o];
    if (m == 'DELETE') { delete store[id]; return [200, {}]; }
    applyOps(o, body).updatedAt = iso();
    return [200, { updatedAt: o.updatedAt }];
  }
  if (m == 'GET') return [200, { results: Object.values(store).filter(o => matches(o, body.where)).map(o => cls == '_User' ? publicUser(o) : o) }];
  if (cls == '_User') {
    if (!body.username) return err(400, 200, 'bad or missing username');
    if (!body.password) return err(400, 201, 'password is required');
    if (Object.values(store).some(u => u.username == body.username)) return err(400, 202, 'Account already exists for this username.');
  }
  const old = cls == '_Installation' && body.installationId && Object.values(store).find(o => o.installationId == body.installationId);
  if (old) { applyOps(old, body).updatedAt = iso(); return [200, { objectId: old.objectId, createdAt: old.createdAt, updatedAt: old.updatedAt }]; }
  const o = applyOps({ objectId: oid(), createdAt: iso() }, body);
  o.updatedAt = o.createdAt;
  if (cls == '_User') o.sessionToken = 'r:' + crypto.randomBytes(16).toString('hex');
  store[o.objectId] = o;
  return [201, { objectId: o.objectId, createdAt: o.createdAt, ...(o.sessionToken && { sessionToken: o.sessionToken }) }];
}

// ---- IndoorPin server: /ws/sdk/*.php, parameters in the query and/or a form body
const RANK = ['immediate', 'near', 'far'], rank = p => RANK.includes(p) ? RANK.indexOf(p) : 3;
const SDK = {
  check_application(q) {
    const app = db.applications.find(a => a.api_key == q.api_key && a.bundle == q.application_bundle_android);
    if (!app) return { success: 0, error: 'api_key and bundle do not match' };
    let c = q.id && db.customers.find(x => x.application_id == app.id && x.id == q.id);
    if (!c) db.customers.push(c = { customer_id: nextId('customers', 'customer_id'), application_id: app.id, id: q.id || '' });
    for (const k of ['name', 'surname', 'image', 'email', 'sex', 'date_of_birth', 'device_information']) c[k] = q[k];
    c.last_seen = now();
    return { success: 1, application_id: app.id, uuids: app.uuids, customer_id: c.customer_id };
  },
  getCampaignWithMajorMinor(q) { // 1: known beacon; 2: known beacon with a campaign for this proximity
    const b = db.beacons.find(x => x.application_id == q.application_id && x.major == q.major && x.minor == q.minor);
    if (!b) return { success: 0, error: 'unknown beacon' };
    const { application_id, major, minor, ...beacon } = b;
    const c = db.campaigns.find(x => x.beacon_id == b.id && rank(q.event_proximity) <= rank(x.event_proximity));
    return c ? { success: 2, beacon, campaign: c } : { success: 1, beacon };
  },
  getFloors: q => ({ success: 1, floors: db.ip_floors.filter(f => f.application_id == q.application_id).map(({ application_id, ...f }) => f) }),
};

// ---- Facebook Graph and LinkedIn profile
function graph(req, p, q) {
  const pic = /^\/(?:v[\d.]+\/)?(\w+)\/picture$/.exec(p);
  if (pic) return ['png', 'fb_' + pic[1] + '_200x200.png'];
  if (!/^\/(v[\d.]+\/)?me$/.test(p)) return [200, {}];
  const token = q.access_token || (req.headers.authorization || '').split(' ')[1], a = db.facebook.find(x => x.access_token == token);
  if (!a) return [400, { error: { message: 'Invalid OAuth access token.', type: 'OAuthException', code: 190 } }];
  const fields = (q.fields || 'id,name').split(',').map(s => s.trim());
  return [200, Object.fromEntries(Object.entries(a).filter(([k]) => k == 'id' || (k != 'access_token' && fields.includes(k))))];
}
function linkedin(req, p, q) {
  const token = (req.headers.authorization || '').replace(/^Bearer\s+/i, '') || q.oauth2_access_token;
  const a = db.linkedin.find(x => x.access_token == token);
  if (!a) return [401, { errorCode: 0, message: 'Invalid access token.', status: 401 }];
  const { access_token, ...prof } = a, sel = /^\/v1\/people\/~:\((.*)\)$/.exec(p), names = [];
  if (!sel) return [200, prof];
  let d = 0, s = '';
  for (const ch of sel[1] + ',') { // top-level field names of the selector, first-name -> firstName
    d += ch == '(' ? 1 : ch == ')' ? -1 : 0;
    if (ch == ',' && !d) { names.push(s.split(/[:(]/)[0].trim().replace(/-(\w)/g, (_, c) => c.toUpperCase())); s = ''; } else s += ch;
  }
  return [200, Object.fromEntries(Object.entries(prof).filter(([k]) => names.includes(k)))];
}

// ---- images: a solid-colour PNG, size from a _WxH name suffix
const CRC = Array.from({ length: 256 }, (_, n) => { for (let k = 0; k < 8; k++) n = n & 1 ? 0xedb88320 ^ (n >>> 1) : n >>> 1; return n >>> 0; });
const crc = b => { let c = ~0; for (const x of b) c = CRC[(c ^ x) & 255] ^ (c >>> 8); return ~c >>> 0; };
function chunk(type, data) {
  const b = Buffer.alloc(data.length + 12);
  b.writeUInt32BE(data.length, 0); b.write(type, 4, 'latin1'); data.copy(b, 8);
  b.writeUInt32BE(crc(b.subarray(4, 8 + data.length)), 8 + data.length);
  return b;
}
const pngs = {};
function png(name) {
  if (pngs[name]) return pngs[name];
  const s = /_(\d+)x(\d+)\.\w+$/.exec(name), w = Math.min(s ? +s[1] : 256, 4096), h = Math.min(s ? +s[2] : 256, 4096);
  const rgb = crypto.createHash('md5').update(name).digest().subarray(0, 3).map(x => 64 + x / 2), row = Buffer.alloc(1 + w * 3);
  for (let i = 0; i < w; i++) rgb.copy(row, 1 + i * 3);
  const ihdr = Buffer.from([0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0]);
  ihdr.writeUInt32BE(w, 0); ihdr.writeUInt32BE(h, 4);
  return pngs[name] = Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(h).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}

// ---- routing
function params(req, body, u) {
  const q = Object.fromEntries(u.searchParams), t = body.toString('utf8');
  if (!t.trim()) return q;
  try { const j = JSON.parse(t); if (j && typeof j == 'object') return { ...q, ...j }; } catch (e) { }
  return { ...q, ...Object.fromEntries(new URLSearchParams(t)) };
}
function route(req, body) {
  const u = new URL(req.url, 'http://localhost'), host = (req.headers.host || '').split(':')[0];
  let p = u.pathname, m;
  try { p = decodeURIComponent(p); } catch (e) { }
  const q = params(req, body, u);
  if (db.down.includes(p)) return [503, { error: 'down: ' + p }];
  if (host == 'graph.facebook.com') return graph(req, p, q);
  if (p.startsWith('/v1/people/')) return linkedin(req, p, q);
  if (p.startsWith('/parse/')) return parse(req, p.slice(7), q);
  if ((m = /^\/ws\/sdk\/(\w+)\.php$/.exec(p)) && SDK[m[1]]) return [200, SDK[m[1]](q)];
  if (p == '/ws/upload_image.php') return [200, upload(req, body)];
  if ((m = /^\/ws\/(\w+)\.php$/.exec(p)) && WS[m[1]]) return [200, WS[m[1]](q, lang(String(q.abbr || 'EN').toUpperCase()))];
  if (p == '/__stub/pushes') return [200, db.pushes];
  if (p == '/__stub/requests') return [200, db.requests];
  if (p == '/__stub/down' && req.method == 'POST') { db.down.push(q.path); return [200, { down: q.path }]; }
  if (p == '/__stub/reset' && req.method == 'POST') { load(); return [200, { reset: true }]; }
  if (db.uploads[p]) return ['file', db.uploads[p]];
  if (/^\/(img|floors|campaigns)\/[^/]+\.(png|jpe?g|gif)$/i.test(p)) return ['png', p.split('/').pop()];
  return [404, { error: 'not found: ' + p }];
}
function handle(req, res) {
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    if (!req.url.startsWith('/__stub/')) db.requests.push(`${req.method} ${req.socket.encrypted ? 'https' : 'http'}://${req.headers.host || ''}${req.url}`);
    let r;
    try { r = route(req, Buffer.concat(chunks)); } catch (e) { r = [500, { error: String(e && e.stack || e) }]; }
    const [kind, v] = r;
    const [status, type, out] = kind == 'png' ? [200, 'image/png', png(v)] : kind == 'file' ? [200, v.type, v.data]
      : [kind, 'application/json; charset=utf-8', Buffer.from(JSON.stringify(v))];
    res.writeHead(status, { 'Content-Type': type, 'Content-Length': out.length, Connection: 'close' });
    res.end(req.method == 'HEAD' ? undefined : out);
    console.log(`${req.method} ${req.headers.host || ''}${req.url} -> ${status}`);
  });
}

load();
// Java sends the IndoorPin SDK's unencoded query (spaces, UTF-8 bytes) as it is, which Node's parser refuses: the request line
// is percent-encoded before it reaches the parser. Connection: close keeps every request line at the start of a connection.
const web = http.createServer(handle);
net.createServer(sock => sock.once('data', b => {
  const s = b.toString('latin1'), e = s.indexOf('\r\n'), m = /^(\S+) (.*) (HTTP\/\d\.\d)$/.exec(s.slice(0, e));
  sock.pause();
  const url = m && m[2].replace(/[\x80-\xff ]/g, c => '%' + c.charCodeAt(0).toString(16));
  sock.unshift(m ? Buffer.from(`${m[1]} ${url} ${m[3]}${s.slice(e)}`, 'latin1') : b);
  web.emit('connection', sock);
  sock.resume();
})).listen(80, '127.0.0.1', () => console.log('stand-in server: http://127.0.0.1:80, data ' + DATA));
const key = path.join(ROOT, 'target/stubs/server.key'), crt = path.join(ROOT, 'target/stubs/server.crt');
if (fs.existsSync(key) && fs.existsSync(crt))
  https.createServer({ key: fs.readFileSync(key), cert: fs.readFileSync(crt) }, handle)
    .listen(443, '127.0.0.1', () => console.log('stand-in server: https://127.0.0.1:443'))
    .on('error', e => console.error('https not started: ' + e.message));
