package com.beldezo.antivirus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

/** The subnet rule of the block list: a sorted tree of disjoint IPv4 ranges. */
public class SubnetIpTrieTest {

    @Test
    public void rangesHoldTheirEndsAndNothingBeside() {
        // unsorted, one nested and one repeated range, a host address with a prefix, /32 and /31
        SubnetIpTrie.SubNetTrie trie = trie("192.168.1.0/24", "10.0.0.0/8", "10.20.0.0/16", "172.16.5.9/12",
                "8.8.8.8/32", "192.168.1.0/24", "1.2.3.4/31");
        for (String in : new String[]{"10.0.0.0", "10.255.255.255", "172.16.0.0", "172.31.255.255",
                "192.168.1.0", "192.168.1.255", "8.8.8.8", "1.2.3.4", "1.2.3.5"}) {
            assertTrue(in, trie.contains(in));
        }
        for (String out : new String[]{"9.255.255.255", "11.0.0.0", "172.15.255.255", "172.32.0.0",
                "192.168.0.255", "192.168.2.0", "8.8.8.7", "8.8.8.9", "1.2.3.3", "1.2.3.6", "0.0.0.0"}) {
            assertFalse(out, trie.contains(out));
        }
        assertTrue(trie("0.0.0.0/0").contains("255.255.255.255"));
        assertFalse(trie().contains("10.0.0.1"));
    }

    private static SubnetIpTrie.SubNetTrie trie(String... subnets) {
        SubnetIpTrie.SubNetTrie trie = new SubnetIpTrie.SubNetTrie();
        trie.create(Arrays.asList(subnets));
        return trie;
    }
}
