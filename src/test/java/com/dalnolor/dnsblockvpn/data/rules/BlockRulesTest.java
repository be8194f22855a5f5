package com.dalnolor.dnsblockvpn.data.rules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalnolor.dnsblockvpn.data.FilterState;
import java.util.HashMap;
import java.util.Map;
import kotlin.Pair;
import org.junit.Test;

/** A filter subscription's lines become the block rules the DNS filter looks names up in. */
public class BlockRulesTest {

    private static BlockRuleSet load(FilterState state, String... lines) {
        Map<String, Byte> rules = new HashMap<>();
        for (String line : lines) {
            Pair<String, Byte> rule = RuleLineParser.INSTANCE.parseLine(line, state);
            if (rule != null) rules.put(rule.getFirst(), rule.getSecond());
        }
        BlockRuleSet set = new BlockRuleSet();
        set.setRules(rules);
        return set;
    }

    @Test
    public void subscriptionFormsBlockTheirHostsAndOnlyNonHostsFormsTheirSubdomains() {
        BlockRuleSet set = load(FilterState.DENY, "||Ads.Example.com^", "0.0.0.0 tracker.net", "# comment", "");
        assertTrue(set.matches("ads.example.com"));
        assertTrue(set.matches("x.ads.example.com"));
        assertTrue(set.matches("tracker.net"));
        assertFalse(set.matches("sub.tracker.net"));
        assertFalse(set.matches("example.com"));
    }

    @Test
    public void ignoredListsGiveNoRulesAndAnExactAllowBeatsADenyingParent() {
        assertNull(RuleLineParser.INSTANCE.parseLine("example.com", FilterState.IGNORE));
        Map<String, Byte> rules = new HashMap<>();
        rules.put("example.com", (byte) 3);
        rules.put("kids.example.com", (byte) 0);
        BlockRuleSet set = new BlockRuleSet();
        set.setRules(rules);
        assertFalse(set.matches("kids.example.com"));
        assertTrue(set.matches("ads.example.com"));
    }
}
