package CyraLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

/**
 * Keygrips, DSA signatures, the RDN encoding, XOAUTH2 and key strings. The keys and their grips come from GnuPG
 * 2.2.40 with libgcrypt 1.10.1 (gpg --with-keygrip).
 */
class KeyPartsTest
{
	static final HexFormat HEX = HexFormat.of();

	static String grip(Object key)
	{
		Sink sink = new Sink();
		KeyGripCalculator.computeKeyGrip(key, sink);
		return HEX.withUpperCase().formatHex(sink.getData());
	}

	static byte[] h(String hex)
	{
		return HEX.parseHex(hex);
	}

	static final String DSA_P = "d877ccab742a12a125f793674875cfc3278c5ca3e1b176d4f8bbc61f6c34cc12a7883910b9ca0331f1ba3268f5268ebbcb9f"
		+ "daaf9f50c660d90b3851d091ec9c80ea476aa6f88fbbce761b4aad63c6aa5017e2f7a077c78cfd2fb9ee808b6e4d5fb8b373"
		+ "00a0505858a381645b0f6681b8c63711981a36a017e0beef29d45d4c530de0fed8cd9e51a83a3b11cecc48747d038a1d844f"
		+ "708726581978a2a4d58462df0fc2e0007d4ce147c4a3cc549622f18c6b0a03c69c2e3c4e593775c7a06e8c3d182a8f31f4d9"
		+ "e1d2a8e163f52d3645fac06a63f4fdf6d0f3b96c28d3fb0d7142abbc4dacad5f2010f2beb84738aa65c74c641e09832c3318"
		+ "bedb6a993147";
	static final String DSA_Q = "a22a40df15fca733756f8d45cea416862ad570142b7ea9c9bcb755893664eb45";
	static final String DSA_G = "c2da1f34a531ea249f5409896b34143d7938cbe34d1246a335e87c929c3e7aef0ac468237891a78a1df6b7c3d04c21fd89c2"
		+ "43fcbd6ef8bcb2a73dd961852b76103209eaf219516053ed4f4bae2b75091df11ee0973c46a5e40395b20f35d8fc83bf30d7"
		+ "0d6daef31027c1255bdb2798a2525544354e77b7b9addc8aae0de8e6691dec44dd82c4066d7b95a18c505d3f740e67836b27"
		+ "6be5d0ed8ad7809d5cc8a2b208e53b4be36a2f4c01e64b9a52fd8cfbed49587aa321ae3bf4b0b4d3f8b5290c5328126369f8"
		+ "6f1ce12f4bdbfa0c06e56f53352b61b76b8c819631fbb9ecde92b6d736de4f6496dfe41292090e077f8f838d496b3d0fac33"
		+ "4bd9f096c875";
	static final String DSA_Y = "c838ec297e730ce70ce1975fc2c2b92953e4acd6b494082ae49b2b5427d4c4be7d0ec35dcea383d9bf29cd65f6f52b3807f6"
		+ "69cd3649370ba2ecffd27ec6b2a52ba0e60817383af1f3428bd421188149fb7f67a7f65d413f46d620996c2b969eaf26ef5f"
		+ "744d8f9ea0096b07cf4171677be40e7fb82f8c0ff626ba72c96c2492a4a36e2d2aa1e7e61e605969ff52fbe42570c9d475bc"
		+ "cd3eeac87a5eba3c147c0ebec88eaeebd4658ce6cbad1af6abeaaf57caf99c083625ba0039789ca0a8805ac212ab5680f31e"
		+ "d4c18ea7fc7ecbb2222a93696ad40eff08c21777d4fa1a94bf7bbbd1d40096b3252f39b8120bb23bc2697fdaa2388f2e7c48"
		+ "48f7f18d7849";

	static DsaKey dsa()
	{
		DsaKey k = new DsaKey();
		k.p = h(DSA_P);
		k.q = h(DSA_Q);
		k.g = h(DSA_G);
		k.y = h(DSA_Y);
		return k;
	}

	@Test
	void keygripsMatchLibgcrypt()
	{
		assertEquals("82D4A195D69BCA8FE6297D712E9FA3862CD421F1", grip(new RawKeyMaterial(h("b1ffa1ef6601424b57d02490593abeacbc8f21eb8c1cebc92e0b808271880965ce9a4248beeee5d21c50bcbfcf373a50dfef"
		+ "6b0ebd2c0480ab2a29d6f619c861d20e05ed34f7d004928c4b457b2e1abacc048929931098b96b67d194cfbf52dc8d180147"
		+ "2834025cb6e71956471e4c324de0bfe8475031c6fa40fb85ce5336377dc9dedcebfb7948778adbf375da034edb67aeea390b"
		+ "3da4c8153d3a90b7c06961059e0b1c17730320a670cbbae1f599f5ada9146981cd54d89059f0bc1ebbd5f013c9a796fa3ada"
		+ "577f4ee752e622e2bbc7c3bf932381105124ea6b48c67d508b6759d03f69eaf79d7e70f3812d599f3e789523b0e3b0cb2fc3"
		+ "b5cb45ca3595"))));
		assertEquals("6A779037884D9D7F37473B0FAFB79E8DD46C5963", grip(dsa()));
		ElGamalKey elg = new ElGamalKey();
		elg.p = h("cb1586cc9e19219948e221086eb88ce639dbd6b479583b1ffd85ab7a199d606e6130f70134b0bfe3da0082d58f27b757094a"
		+ "40ab9768b2975e8b9f266522ff71d9527d34f521e48122bdb72560b9e7e4f07a0d1d25fd60554fea4d3ee65a0fab41e064fd"
		+ "8225687474dcbdcf896efc72c96e0b67d9fa47825ab33b6b958e4e2cc566dd5ef563f172ae11210cff3ffe535f19dd40de85"
		+ "b3c298553123755c05c2116b42d3f1959330921c7b248233f16290909f7a9b0ba5c33f1923a880fdf807ea22beffba1d0564"
		+ "59620d47e4ae2cd62e7d2cc7a0b49ac56bf7f9d89b8e8ed6946d822fe2d9d1822ac0a76073c33c99a6ddffbe9491b078da23"
		+ "232b32c72af7");
		elg.g = h("05");
		elg.y = h("0ada50f97b8757fd373f69ece51867915086908470ed2a6f756dee08cca07fe40b58f0fb77980a14d278ccb19884ed756964"
		+ "d9ebcc5667e21600f43f4f9f28eab6f2edff5b113cac5df443f385fc852d6d23fc3ec483b7b84d68aa15e1ddd22e88297d80"
		+ "e8c1f9164696c4d66eea50ee46b7f3fa37185736803197d3758919cab826bda6266617a96cbde0b4fba380a539f3772a2059"
		+ "8848aa80d6574b5e1e60b340f7ce004fc5b7baadaa0414fbee4bd9124f588b8f61a60ee92ae507c9c386f979e0e865522d3c"
		+ "7cd17f462cce13a158cb6bc28cebe08086c5a52278af93f7e9761c35840bb5d30c3d4ef6d23556ba51ebc23daa36b39b2620"
		+ "bad0679a74f3");
		assertEquals("DFAC29B25647DB1AC167A174E776FA7BA037D938", grip(elg));
		assertEquals("2ACE613C3713F79418E8836428C30242CABCA951", grip(new PublicKey(KeyParams.ED25519, h("406e1e9e62c80b97d7cdb4f3bbbbaaf3f5d04f535dad07defa38f3d692e5593bb4"))));
		assertEquals("95DF76B5DDE68B659885C342C4459C5867DBF12E", grip(new PublicKey(KeyParams.ED25519, h("400016ab70a1cc591c43972df6f63923e8a5a9b0d7384f4df1cf5c5c5fd6784207"))));
		assertEquals("E35B40235A4E4F22349B20D4C11769B912AD59CB", grip(new PublicKey(KeyParams.CURVE25519, h("40f66db83bc334a6fd5ff2fdbc4bea70d0deb073159291ed5d185251b0b7e17709"))));
		assertEquals("77AAAE16AFEC2775FEA16E62E15C8A1D105231A5", grip(new PublicKey("1.2.840.10045.3.1.7", h("04026caf97d11268b828f06b2afdf30a67750d80a19437d28ee81099b6cf89a98f3e833123e4bc0cfea384fa82125ba7748e"
		+ "491cd6ed460a1a96046f87ce90c55d"))));
		assertEquals(109, assertThrows(ProtocolException.class, () -> grip("not a key")).getCode());
	}

	@Test
	void dsaSignaturesVerifyOnlyTheirMessage() throws Exception
	{
		java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("DSA");
		generator.initialize(2048);
		java.security.KeyPair pair = generator.generateKeyPair();
		java.security.interfaces.DSAPrivateKey priv = (java.security.interfaces.DSAPrivateKey)pair.getPrivate();
		DsaKey key = new DsaKey();
		key.p = priv.getParams().getP().toByteArray();
		key.q = priv.getParams().getQ().toByteArray();
		key.g = priv.getParams().getG().toByteArray();
		key.x = priv.getX().toByteArray();
		key.y = ((java.security.interfaces.DSAPublicKey)pair.getPublic()).getY().toByteArray();
		CipherEngine engine = new CipherEngine();
		engine.init(key);
		byte[] message = "sample".getBytes();
		byte[] signature = engine.sign(message, "SHA256", CipherCore.P1363_FORMAT);
		assertEquals(2 * priv.getParams().getQ().bitLength() / 8, signature.length);
		assertTrue(engine.verify(message, signature, "SHA256"));
		assertFalse(engine.verify("samplf".getBytes(), signature, "SHA256"));
		assertThrows(KeyException.class, () -> new CipherEngine().init(new DsaKey()));
	}

	@Test
	void rdnSequenceEncodesAsTheJdkDoes() throws Exception
	{
		RdnSequence name = new RdnSequence();
		for (String[] attribute : new String[][]{{"2.5.4.6", "US"}, {"2.5.4.10", "Org"}, {"2.5.4.3", "test"}})
		{
			RelativeDistinguishedName rdn = new RelativeDistinguishedName();
			rdn.add(attribute[0], attribute[1]);
			name.items.add(rdn);
		}
		DerWriter out = new DerWriter();
		name.write(out);
		assertEquals(HEX.formatHex(new javax.security.auth.x500.X500Principal("CN=test,O=Org,C=US").getEncoded()),
			HEX.formatHex(out.toByteArray()));
		name.items.add(new RdnSequence());
		assertThrows(ProtocolException.class, () -> name.write(new DerWriter()));

		// domainComponent and emailAddress are IA5Strings.
		RdnSequence mail = new RdnSequence();
		for (String[] attribute : new String[][]{{"1.2.840.113549.1.9.1", "a@b.c"}, {"0.9.2342.19200300.100.1.25", "com"}})
		{
			RelativeDistinguishedName rdn = new RelativeDistinguishedName();
			rdn.add(attribute[0], attribute[1]);
			mail.items.add(rdn);
		}
		out = new DerWriter();
		mail.write(out);
		assertEquals(HEX.formatHex(new javax.security.auth.x500.X500Principal("DC=com,EMAILADDRESS=a@b.c").getEncoded()),
			HEX.formatHex(out.toByteArray()));

		// A name that is read writes back to the same bytes.
		byte[] encoded = new javax.security.auth.x500.X500Principal("CN=test,O=Org").getEncoded();
		RdnSequence read = new RdnSequence();
		read.parse(encoded, 0);
		assertEquals(2, read.items.size());
		out = new DerWriter();
		read.write(out);
		assertEquals(HEX.formatHex(encoded), HEX.formatHex(out.toByteArray()));
	}

	@Test
	void loginAndKeyStrings() throws Exception
	{
		LoginCredentials login = new LoginCredentials();
		String token = "ya29.vF9dft4qmTc2Nvb3RlckBhdHRhdmlzdGEuY29tCg";
		String expected = "dXNlcj1zb21ldXNlckBleGFtcGxlLmNvbQFhdXRoPUJlYXJlciB5YTI5LnZGOWRmdDRxbVRjMk52YjNSbGNrQmhkSFJoZG1semRHRXVZMjl0Q2cBAQ==";
		assertEquals(expected, login.buildCredentials("someuser@example.com", null, token));
		assertEquals(expected, login.buildCredentials("someuser@example.com", null, "Bearer " + token));
		login.digestMode = -1;
		assertEquals("user=u\u0001auth=Bearer t\u0001\u0001", login.buildCredentials("u", null, "t"));

		HashKeyBuilder keys = new HashKeyBuilder();
		keys.digestMode = -1;
		assertEquals("tbl\u0000dom\u0000key", keys.computeHash("dom", "key", "tbl"));
		keys.digestMode = 1;
		String digest = keys.computeHash("dom", "key", "tbl");
		assertEquals(java.util.Base64.getEncoder().encodeToString(java.security.MessageDigest.getInstance("SHA-256")
			.digest("tbl\u0000dom\u0000key".getBytes())), digest);

		ByteAccumulator bytes = new ByteAccumulator();
		try (ForwardingOutputStream out = new ForwardingOutputStream(bytes))
		{
			out.write(0x141);
			out.write("BCD".getBytes(), 1, 2);
		}
		assertEquals("ACD", bytes.toString());
	}
}
