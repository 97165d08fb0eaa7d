/*
 * Tests the configuration classes: properties text and files, XML files, prefix views, the
 * iterator helpers, and a composite of several configurations. All access goes through string keys
 * and typed getters with defaults.
 */
package com.fenmedor.util.configuration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationTest {

	@TempDir
	Path dir;

	private static List<String> keys(Iterator it) {
		List<String> l = new ArrayList<>();
		while (it.hasNext()) {
			l.add((String) it.next());
		}
		// Key order is not fixed, so the list is sorted before comparing.
		l.sort(null);
		return l;
	}

	private static PropertiesConfiguration props(String text) throws ConfigurationException {
		return new PropertiesConfiguration(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)));
	}

	@Test
	void propertiesTypedGettersAndChanges() throws Exception {
		// A trailing backslash continues the value onto the next line and drops the leading blanks
		// there, so bytes holds one Base64 string.
		PropertiesConfiguration c = props("s=abc\ni=42\nl=9000000000\nd=2.5\nf=1.5\nb=7\nok=TRUE\n"
				+ "bytes=AAEC\\\n  /w==\ndb.url=x\ndb.user=sa\n");
		assertEquals("abc", c.getString("s", null));
		assertEquals(42, c.getInt("i", 0));
		assertEquals(9000000000L, c.getLong("l", 0));
		assertEquals(2.5, c.getDouble("d", 0));
		assertEquals(1.5f, c.getFloat("f", 0));
		assertEquals(7, c.getByte("b", (byte) 0));
		assertTrue(c.getBoolean("ok", false));
		// A missing key returns the given default for every typed getter.
		assertEquals("def", c.getString("none", "def"));
		assertEquals(-1, c.getInt("none", -1));
		assertEquals(-2L, c.getLong("none", -2));
		assertEquals(-3.0, c.getDouble("none", -3));
		assertEquals(-4f, c.getFloat("none", -4));
		assertEquals(-5, c.getByte("none", (byte) -5));
		assertTrue(c.getBoolean("none", true));
		assertArrayEquals(new byte[] {0, 1, 2, (byte) 0xff}, c.getByteArray("bytes", null));
		assertNull(c.getByteArray("none", null));

		c.clearProperty("i");
		assertFalse(c.containsKey("i"));
		assertEquals(5, c.getInt("i", 5));

		// A prefix without its dot still reaches db.url as url.
		assertEquals("x", c.subset("db").getString("url", null));

		// The copy stays filled after the source is cleared, so the two share no storage.
		PropertiesConfiguration copy = new PropertiesConfiguration(c);
		assertEquals("abc", copy.getString("s", null));
		c.clear();
		assertTrue(c.isEmpty());
		assertEquals("abc", copy.getString("s", null));
	}

	@Test
	void base64WithLineBreaksAndClearOnBase() {
		BaseConfiguration c = new BaseConfiguration();
		// Both CRLF and LF inside the value are skipped when decoding.
		c.setProperty("key", "AAEC\r\n/w==\n");
		assertArrayEquals(new byte[] {0, 1, 2, (byte) 0xff}, c.getByteArray("key", null));
		c.setProperty("n", "3");
		c.clearProperty("n");
		assertEquals(8, c.getInt("n", 8));
	}

	@Test
	void propertiesFromFile() throws Exception {
		Path f = dir.resolve("a.properties");
		Files.writeString(f, "name=value\n");
		assertEquals("value", new PropertiesConfiguration(f.toString()).getString("name", null));
		assertThrows(ConfigurationException.class,
				() -> new PropertiesConfiguration(dir.resolve("missing").toString()));
	}

	@Test
	void xmlNestedElementsAndLeafAttributes() throws Exception {
		Path f = dir.resolve("c.xml");
		Files.writeString(f, "<conf>\n  <db url=\"x\"><user>sa</user><pool size=\"5\"/></db>\n"
				+ "  <!-- note -->\n  <name>app</name>\n</conf>\n");
		XmlConfiguration c = new XmlConfiguration(f.toString());
		// Nested element names join with dots below the root, whose own name is left out.
		// Attributes count only on a leaf element, so pool's size is a key and db's url is not;
		// the comment is ignored.
		assertEquals("sa", c.getString("db.user", null));
		assertEquals("5", c.getString("db.pool.size", null));
		assertEquals("app", c.getString("name", null));
		assertFalse(c.containsKey("db.url"));
		assertFalse(c.containsKey("conf.name"));

		Path bad = dir.resolve("bad.xml");
		Files.writeString(bad, "<conf><a></conf>");
		assertThrows(ConfigurationException.class, () -> new XmlConfiguration(bad.toString()));
		assertThrows(ConfigurationException.class, () -> new XmlConfiguration(dir.resolve("none.xml").toString()));
	}

	@Test
	void prefixViewReadsWritesAndClears() {
		BaseConfiguration host = new BaseConfiguration();
		host.setProperty("db.url", "jdbc:x");
		host.setProperty("db.user", "sa");
		host.setProperty("other", "o");
		Configuration db = host.subset("db.");
		assertEquals("jdbc:x", db.getString("url", null));
		// The view answers both the short key and the full key, but not keys outside the prefix.
		assertEquals("jdbc:x", db.getString("db.url", null));
		assertEquals("d", db.getString("other", "d"));
		assertEquals(List.of("db.url", "db.user"), keys(db.getKeys()));

		// Writes and removals through the view land in the host under the prefix; removing an
		// absent key throws.
		db.setProperty("pass", "pw");
		assertEquals("pw", host.getString("db.pass", null));
		db.clearProperty("pass");
		assertFalse(host.containsKey("db.pass"));
		assertThrows(NoSuchElementException.class, () -> db.clearProperty("nope"));

		// Clearing the view removes only the prefixed keys from the host.
		db.clear();
		assertTrue(db.isEmpty());
		assertEquals(List.of("other"), keys(host.getKeys()));
	}

	@Test
	void iteratorsEndOnANonMatchAndRemoveWhatTheyGave() {
		// The decorator stops at the first element without the prefix, and asking again stays
		// false.
		Iterator it = new IteratorPrefixDecorator(List.of("a.x", "b").iterator(), "a.");
		assertTrue(it.hasNext());
		assertEquals("a.x", it.next());
		assertFalse(it.hasNext());
		assertFalse(it.hasNext());

		List<String> first = new ArrayList<>(List.of("a"));
		List<String> second = new ArrayList<>(List.of("b"));
		IteratorChain chain = new IteratorChain(first.iterator());
		chain.addIterator(second.iterator());
		assertEquals("a", chain.next());
		// remove acts on the list whose iterator gave the last element, and then next moves on to
		// the second list.
		chain.remove();
		assertEquals(List.of(), first);
		assertEquals("b", chain.next());
		assertEquals(List.of("b"), second);
	}

	@Test
	void compositeFirstWinsAndWalksEveryMember() {
		BaseConfiguration a = new BaseConfiguration();
		a.setProperty("k", "a");
		a.setProperty("x.one", "1");
		BaseConfiguration empty = new BaseConfiguration();
		BaseConfiguration b = new BaseConfiguration();
		b.setProperty("k", "b");
		b.setProperty("x.two", "2");
		CompositeConfiguration c = new CompositeConfiguration();
		c.addConfiguration(a);
		c.addConfiguration(empty);
		c.addConfiguration(b);

		// The first member holding a key wins, and the empty member in between changes nothing.
		assertEquals("a", c.getString("k", null));
		assertEquals("2", c.getString("x.two", null));
		// getKeys walks every member in turn, so a key held by two members appears twice.
		assertEquals(List.of("k", "k", "x.one", "x.two"), keys(c.getKeys()));
		assertTrue(c.toString().contains("x.two=2\n"));
		assertThrows(UnsupportedOperationException.class, () -> c.setProperty("k", "v"));

		// Even after b gains x.one, the subset still returns a's value, so first-wins holds in
		// subsets too.
		b.setProperty("x.one", "b1");
		Configuration sub = c.subset("x");
		assertEquals("1", sub.getString("one", null));
		assertEquals("2", sub.getString("two", null));
	}
}
