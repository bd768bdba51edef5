package CyraLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/** XML, feed and WSDL parts, the sync parser, file locking, formulas, flushing and the small library classes. */
class XmlPartsTest
{
	static Document xml(String text) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
	}

	@Test
	void rssChannelWritesRss2WithItems() throws Exception
	{
		RssChannel channel = new RssChannel("Shop & news", "Daily offers");
		channel.setChildValue("link", "https://example.com/");
		for (String title : new String[]{"First", "Second"})
		{
			XmlElement item = new XmlElement("item", "");
			item.setChildValue("title", title);
			item.setChildValue("guid@isPermaLink", "false");
			channel.add(item);
		}
		StringBuffer out = new StringBuffer("<rss version=\"2.0\">\r\n");
		channel.writeTo(out);
		out.append("</rss>");
		Document doc = xml(out.toString());
		assertEquals("Shop & news", doc.getElementsByTagName("title").item(0).getTextContent());
		assertEquals("https://example.com/", doc.getElementsByTagName("link").item(0).getTextContent());
		assertEquals(2, doc.getElementsByTagName("item").getLength());
		assertEquals("Second", ((org.w3c.dom.Element)doc.getElementsByTagName("item").item(1)).getElementsByTagName("title").item(0).getTextContent());
		assertEquals("2", channel.countChildren("item"));

		RssChannel copy = (RssChannel)channel.clone();
		assertEquals(channel.size(), copy.size());
		assertEquals("Shop & news", copy.getChildValue("title"));
		copy.setChildValue("title", "Changed");
		copy.findChild("item").setChildValue("title", "Changed too");
		assertEquals("Shop & news", channel.getChildValue("title"));
		assertEquals("First", channel.findChild("item").getChildValue("title"));

		XmlElement list = new XmlElement("list", "");
		list.setChildValue("item", "a");
		list.add(new XmlElement("note", "n"));
		list.add(new XmlElement("item", "b"));
		assertEquals("b", list.getChildValue("item[1]"));
		assertEquals("", list.getChildValue("item[5]"));
	}

	static class Builder extends AbstractXmlBuilder
	{
		Builder()
		{
			super(null, null);
		}
	}

	@Test
	void xmlBuilderReadsTextCountsAndNamesByPath() throws Exception
	{
		Builder builder = new Builder();
		Sink content = new Sink();
		content.setText("<a>\n  <b>7</b>\n  <c>x</c>\n</a>");
		builder.setContent(content);
		builder.processCommand(new ConfigQuery("XPath=/a"));
		assertEquals("2", builder.processCommand(new ConfigQuery("XChildCount")));
		assertEquals("c", builder.processCommand(new ConfigQuery("XChildName[1]")));
		assertEquals("7", builder.processCommand(new ConfigQuery("XChildXText[0]")));
		assertEquals("", builder.processCommand(new ConfigQuery("XChildName[5]")));
		builder.processCommand(new ConfigQuery("XPath=/a/b"));
		assertEquals(7, builder.getIntValue());
		assertEquals("b", builder.processCommand(new ConfigQuery("XElement")));
		assertEquals("a", builder.processCommand(new ConfigQuery("XParent")));
		Sink value = new Sink();
		assertTrue(builder.readValue("/a/c", value));
		assertEquals("x", value.build());
		assertEquals("/a/b", builder.getPath());
		assertFalse(builder.readValue("/a/z", value));
		builder.appendIndexedPath("/a", 2, "");
		assertEquals("c", builder.getElement());
		assertThrows(ProtocolException.class, () -> builder.processCommand(new ConfigQuery("Unknown")));
	}

	@Test
	void wsdlParsesWithEveryReferenceResolved() throws Exception
	{
		OperationSpec op = new OperationSpec();
		op.description = "Orders & returns";
		for (String[] c : new String[][]{{"Id", "int"}, {"Since", null}})
		{
			ColumnDef def = new ColumnDef();
			def.name = c[0];
			def.dataType = c[1];
			op.inputColumns.add(def);
		}
		for (String[] c : new String[][]{{"Name", null}, {"Tag#", "string"}})
		{
			ColumnDef def = new ColumnDef();
			def.name = c[0];
			def.dataType = c[1];
			op.outputColumns.add(def);
		}
		String wsdl = new WsdlBuilder().buildWsdl(op, new TableSchema());
		javax.wsdl.xml.WSDLReader reader = javax.wsdl.factory.WSDLFactory.newInstance().newWSDLReader();
		reader.setFeature("javax.wsdl.verbose", false);
		javax.wsdl.Definition definition = reader.readWSDL(null, new InputSource(new StringReader(wsdl)));
		javax.wsdl.Service service = (javax.wsdl.Service)definition.getServices().values().iterator().next();
		javax.wsdl.Port port = (javax.wsdl.Port)service.getPorts().values().iterator().next();
		javax.wsdl.Operation operation = (javax.wsdl.Operation)port.getBinding().getPortType().getOperations().get(0);
		assertFalse(port.getBinding().isUndefined());
		assertFalse(port.getBinding().getPortType().isUndefined());
		assertEquals("RSBCall", operation.getName());
		assertNotNull(operation.getInput().getMessage().getPart("parameters").getElementName());
		assertFalse(operation.getOutput().getMessage().isUndefined());
		assertTrue(wsdl.contains("<element name='Tag' type='string' minOccurs='0' maxOccurs='unbounded' />"));

		// Columns the schema knows are declared, whatever the sign of their java.sql.Types code; unknown ones are not.
		TableSchema schema = new TableSchema();
		schema.addColumn("Id", java.sql.Types.BIGINT);
		schema.addColumn("Name", java.sql.Types.VARCHAR);
		ColumnDef unknown = new ColumnDef();
		unknown.name = "Other";
		op.outputColumns.set(1, unknown);
		op.outputColumns.add(0, op.inputColumns.get(0));
		wsdl = new WsdlBuilder().buildWsdl(op, schema);
		assertTrue(wsdl.contains("<element name='Id' type='int'") && wsdl.contains("<element name='Name'"), wsdl);
		assertFalse(wsdl.contains("name='Other'"), wsdl);
	}

	@Test
	void syncBlocksReadBeforeAndAfterImages() throws Exception
	{
		SyncBlock[] blocks = new SyncBlockParser("<doc><sync><before><orders><id type='int'>1</id><name>a &amp; b</name>"
			+ "<note></note></orders></before><after isupsert='true'><orders><id>1</id><name>c</name></orders></after></sync></doc>")
			.getResults();
		assertEquals(1, blocks.length);
		SyncEntry entry = blocks[0].getEntries().get(0);
		assertEquals("orders", entry.table);
		assertTrue(entry.upsert);
		assertEquals(List.of("id=1:int", "name=a & b:", "note=:"), values(entry.beforeValues));
		assertEquals(List.of("id=1:", "name=c:"), values(entry.afterValues));
		// Well-formed XML as the JDK reads it: '>' in an attribute value, white space and a CDATA section as text.
		blocks = new SyncBlockParser("<sync><before><t k=\"1\" v=\"x>y\"><a>1</a><b> </b><c><![CDATA[x<y]]></c></t></before></sync>")
			.getResults();
		assertEquals(List.of("k=1:", "v=x>y:", "a=1:", "b= :", "c=x<y:"), values(blocks[0].getEntries().get(0).beforeValues));
		Exception mismatch = assertThrows(Exception.class, () -> new SyncBlockParser(
			"<sync><before><x><id>1</id></x></before><after><y><id>2</id></y></after></sync>").getResults());
		assertTrue(mismatch.getMessage().startsWith("The table name does not match"), mismatch.getMessage());
	}

	static List<String> values(List<SyncValue> row)
	{
		List<String> out = new ArrayList<String>();
		row.forEach(v -> out.add(v.name + "=" + v.value + ":" + v.type));
		return out;
	}

	@Test
	void fileLockMakesASecondLockerWait(@TempDir Path dir) throws Exception
	{
		String file = dir.resolve("store/data.txt").toString();
		FileLockProvider first = new FileLockProvider(file);
		first.lock("k", 5000);
		assertTrue(new File(file + ".lock").exists());
		first.write("k", "v1");
		assertEquals("v1", first.read("k"));
		long[] acquired = new long[1];
		Thread second = new Thread(() ->
		{
			try
			{
				new FileLockProvider(file).lock("k", 5000);
				acquired[0] = System.currentTimeMillis();
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		});
		second.start();
		Thread.sleep(300);
		long released = System.currentTimeMillis();
		first.unlock("k");
		second.join(5000);
		assertTrue(acquired[0] >= released, "the second locker got the lock before the first let go");
	}

	static class Leaf extends FormulaNode
	{
		private final int column;

		Leaf(int column)
		{
			super(1);
			this.column = column;
		}

		@Override
		protected Object evaluate(String[] row)
		{
			return row[column];
		}
	}

	@Test
	void binaryExpressionsEvaluateOnARow() throws Exception
	{
		String[] row = {"3", "4", "abc", "0"};
		// The right operand comes first: (op, right, left).
		assertEquals(7.0, new BinaryExpression(41, new Leaf(1), new Leaf(0), 1).evaluate(row));
		assertEquals(12.0, new BinaryExpression(31, new Leaf(1), new Leaf(0), 1).evaluate(row));
		assertEquals(1, new BinaryExpression(51, new Leaf(1), new Leaf(0), 1).evaluate(row));
		assertEquals(0, new BinaryExpression(101, new Leaf(3), new Leaf(0), 1).evaluate(row));
		assertEquals("3abc", new BinaryExpression(41, new Leaf(2), new Leaf(0), 1).evaluate(row));
		assertEquals(1, new BinaryExpression(63, new StringLeaf("a*"), new Leaf(2), 1).evaluate(row));
		// The wildcard match and the regex take number-like texts as text.
		assertEquals(1, new BinaryExpression(63, new StringLeaf("12"), new StringLeaf("12"), 1).evaluate(row));
		assertEquals(1, new BinaryExpression(64, new StringLeaf("20"), new StringLeaf("2024"), 1).evaluate(row));
	}

	static class StringLeaf extends FormulaNode
	{
		private final String text;

		StringLeaf(String text)
		{
			super(1);
			this.text = text;
		}

		@Override
		protected Object evaluate(String[] row)
		{
			return text;
		}
	}

	@Test
	void smallLibraryParts(@TempDir Path dir) throws Exception
	{
		for (String name : new String[]{"abc", "abd", "xyz"})
		{
			Files.createDirectory(dir.resolve(name));
		}
		Files.writeString(dir.resolve("abx"), "file");
		String[] matching = dir.toFile().list(new DirectoryWildcardFilter("ab*"));
		Arrays.sort(matching);
		assertEquals(List.of("abc", "abd"), Arrays.asList(matching));
		assertEquals(3, dir.toFile().list(new DirectoryWildcardFilter()).length);

		Record user = new UserPrivilegesDefaults().createRecord();
		assertEquals("%", user.get("Host"));
		assertEquals("N", user.get("Trigger_priv"));
		assertEquals(9, user.getColumns().length);
	}

	@Test
	void flushTaskWritesQueuedTextsInOrderAndStops() throws Exception
	{
		Vector pending = new Vector();
		List<String> calls = new ArrayList<String>();
		BufferedFlushTask task = new BufferedFlushTask("log", "target", pending)
		{
			protected void openResource()
			{
				calls.add("open");
			}

			protected void writeItem(int id, String text, boolean last)
			{
				calls.add(id + text + last);
			}

			protected void closeResource()
			{
				calls.add("close");
			}
		};
		pending.add(new QueuedText(1, "a"));
		pending.add(new QueuedText(2, "b"));
		Thread thread = new Thread(task);
		thread.start();
		Thread.sleep(300);
		synchronized (pending)
		{
			pending.add(new QueuedText(3, "c"));
			pending.notifyAll();
		}
		Thread.sleep(300);
		task.stop();
		thread.join(2000);
		assertFalse(thread.isAlive());
		assertEquals(List.of("open", "1afalse", "2btrue", "3ctrue", "close"), calls);

		List<String> logged = new ArrayList<String>();
		java.util.logging.Handler handler = new java.util.logging.Handler()
		{
			public void publish(java.util.logging.LogRecord record)
			{
				logged.add(record.getMessage());
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		};
		java.util.logging.Logger.getLogger("CyraLor").addHandler(handler);
		try
		{
			new BufferedFlushTask("log", "target", new Vector(List.of(new QueuedText(1, "a"))))
			{
				protected void openResource()
				{
				}

				protected void writeItem(int id, String text, boolean last) throws Exception
				{
					throw new java.io.IOException("No space left on device");
				}

				protected void closeResource()
				{
				}
			}.run();
			assertEquals(List.of("No space left on device"), logged);
		}
		finally
		{
			java.util.logging.Logger.getLogger("CyraLor").removeHandler(handler);
		}
	}
}
