// Browser check of the compiled configurator page (build it first: mvn -B verify, or package).
// Serves 010_client/target/configurator on a loopback port and drives each job in headless Chromium.
// The tests run in order on one page, as a user would go through them.
import { test, before, after } from 'node:test';
import assert from 'node:assert/strict';
import { createServer } from 'node:http';
import { readFile } from 'node:fs/promises';
import { extname, join, normalize } from 'node:path';
import { fileURLToPath } from 'node:url';
import { chromium } from 'playwright-core';

const root = fileURLToPath(new URL('../../../target/configurator/', import.meta.url));
const types = { '.html': 'text/html', '.js': 'text/javascript', '.css': 'text/css', '.xml': 'text/xml', '.png': 'image/png', '.gif': 'image/gif' };
let server, browser, page;

// rows of the parts list as "partNo@slot", read from the grid that has the "delete" column
// (SmartClient replaces Array.prototype.find, hence the plain loop)
const parts = () => page.evaluate(() => {
  let g;
  for (const k of Object.keys(window)) if (isc.isA.ListGrid(window[k]) && window[k].getField('delete')) g = window[k];
  return Array.from({ length: g.getTotalRows() }, (_, i) => g.getRecord(i).partNo + '@' + g.getRecord(i).slot);
});
const visible = text => page.getByText(text, { exact: true }).filter({ visible: true }).first();
const pick = async (tab, part) => { await visible(tab).click(); await visible(part).click(); };

before(async () => {
  server = createServer(async (req, res) => {
    const file = join(root, normalize(decodeURIComponent(new URL(req.url, 'http://l').pathname)));
    try {
      const body = await readFile(file);
      res.writeHead(200, { 'Content-Type': types[extname(file)] || 'application/octet-stream' }).end(body);
    } catch { res.writeHead(404).end(); }
  });
  await new Promise(ok => server.listen(0, '127.0.0.1', ok));
  browser = await chromium.launch({
    executablePath: process.env.CHROMIUM || '/usr/bin/chromium',
    args: ['--no-sandbox', '--disable-gpu', '--disable-quic', '--no-first-run', '--disable-background-networking',
      '--disable-component-update', '--disable-sync'],
  });
  page = await (await browser.newContext({ viewport: { width: 1000, height: 1000 }, acceptDownloads: true })).newPage();
  await page.goto(`http://127.0.0.1:${server.address().port}/index.html`);
});

after(async () => { await browser?.close(); server?.close(); });

test('choosing an enclosure puts it and a blind plate per slot into the parts list', async () => {
  await visible('474-BODY12').click();
  const rows = await parts();
  assert.equal(rows[0], '474-BODY12@0');
  assert.equal(rows.filter(r => r.startsWith('474-BLND1@')).length, 12);
});

test('basic, upgrade, USB 2.0 and accessories grids fill slots 1 to 4', async () => {
  await pick('Basic modules', 'L474-BCX');
  await pick('Upgrade modules', 'L474-UAR');
  await pick('USB 2.0 modules', 'L474-U2C');
  await pick('Accessories', 'L474-SFPS');
  const rows = await parts();
  for (const r of ['L474-BCX@1', 'L474-UAR@2', 'L474-U2C@3', 'L474-SFPS@4']) assert.ok(rows.includes(r), r);
  await page.getByText('1300', { exact: true }).waitFor(); // 500 + 250 + 400 + 150 mA, one label only (strict locator)
});

test('chassis accessories make the parts list grow', async () => {
  const before = (await parts()).length;
  await pick('Enclosure accessories', '474-RPSU12');
  await visible('474-RMK12').click();
  const rows = await parts();
  assert.equal(rows.length, before + 2);
  assert.ok(rows.includes('474-RPSU12@0') && rows.includes('474-RMK12@0'));
});

test('a part that does not fit the enclosure is refused', async () => {
  const before = await parts();
  await visible('474-6FAN').click(); // the fan fits the 6-slot enclosure only
  await visible('This part is not available for the chosen enclosure.').waitFor();
  await visible('OK').click();
  assert.deepEqual(await parts(), before);
});

test('deleting an item turns its slot back into a blind plate', async () => {
  await visible('Parts list').click();
  await page.locator('tr', { hasText: 'L474-U2C' }).filter({ visible: true }).getByRole('button', { name: 'x' }).click();
  const rows = await parts();
  assert.ok(!rows.includes('L474-U2C@3') && rows.includes('474-BLND1@3'));
});

test('print preview opens a page with the parts list', async () => {
  const [preview] = await Promise.all([page.waitForEvent('popup'), visible('Print preview').click()]);
  const text = await preview.innerText('body');
  assert.match(text, /L474-BCX/);
  assert.match(text, /9 blind plates \(474-BLND1\)/);
  await preview.close();
});

test('CSV export gives the parts list', async () => {
  const [download] = await Promise.all([page.waitForEvent('download'), visible('CSV export').click()]);
  const csv = decodeURIComponent(download.url().replace(/^data:[^,]*,/, '')).split('\n');
  assert.equal(csv[0], 'partNo;product;slot');
  assert.ok(csv.includes('L474-BCX;Basic module, local, CAT X;1'));
  assert.ok(csv.includes('474-RMK12;19" rack mount kit;'));
});

test('Reset empties the parts list after the confirmation', async () => {
  await visible('Reset').click();
  await visible('OK').click(); // the dialog runs its callback after it has closed
  for (let i = 0; i < 50 && (await parts()).length > 0; i++) await page.waitForTimeout(100);
  assert.deepEqual(await parts(), []);
});
