package CyraLor;

/**
 * Builds hash keys from a table name, domain and key.
 */
class HashKeyBuilder extends HashBuilderBase
{
    public String computeHash(String domain, String key, String tblname)
    {
        // NUL separators keep the parts distinct. For example, "ab"+"c" and "a"+"bc" produce
        // different strings.
        StringBuilder b = new StringBuilder();
        b.append(tblname);
        b.append('\0');
        b.append(domain);
        b.append('\0');
        b.append(key);
        String hashString = b.toString();

        // If digesting enabled, insert it.
        if (this.digestMode != -1)
        {
            hashString = ByteUtil.digest(this.digestMode, hashString);

            // Only mode 1 has its line breaks removed, so the key stays on a single line.
            if (this.digestMode == 1)
            {
                // Strip line break characters from the digest.
                hashString = hashString.replace("\r", "").replace("\n", "");
            }
        }

        return hashString;
    }
}
