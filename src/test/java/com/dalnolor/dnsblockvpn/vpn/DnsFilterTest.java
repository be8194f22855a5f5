package com.dalnolor.dnsblockvpn.vpn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import app.dns.DnsCodec;
import app.forwarder.Forwarder;
import app.forwarder.UpstreamAddress;
import app.forwarder.WaitingQuery;
import app.forwarder.WaitingQueue;
import com.dalnolor.dnsblockvpn.data.DnsServer;
import com.dalnolor.dnsblockvpn.data.DnsServerType;
import com.dalnolor.dnsblockvpn.data.FilterFile;
import com.dalnolor.dnsblockvpn.data.FilterState;
import com.dalnolor.dnsblockvpn.data.SingleFilter;
import com.dalnolor.dnsblockvpn.data.rules.RuleDatabaseLoader;
import com.dalnolor.dnsblockvpn.data.rules.RuleSet;
import com.dalnolor.dnsblockvpn.vpn.forwarder.ForwardResult;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import net.zalrorix.packet.DnsQueryParser;
import net.zalrorix.packet.DnsRequestPacket;
import net.zalrorix.packet.DnsResponseBuilder;
import net.zalrorix.packet.Ipv4Header;
import net.zalrorix.packet.UdpHeader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;
import vpn.engine.DnsFilterEngine;

/**
 * The DNS filter's packet path as VpnEngine runs it on a tunnel packet: parse, look the name up in
 * the rule set, answer a blocked name at once or forward the query and wrap the upstream answer.
 * The tunnel itself has no device here, so the test hands the packets in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DnsFilterTest.ShadowDatagramDescriptor.class)
public class DnsFilterTest {

    /** Robolectric's JVM lacks the Android-only socket descriptor call; a pipe end stands in. */
    @Implements(ParcelFileDescriptor.class)
    public static class ShadowDatagramDescriptor extends ShadowParcelFileDescriptor {
        @Implementation
        protected static ParcelFileDescriptor fromDatagramSocket(DatagramSocket socket) throws Exception {
            return ParcelFileDescriptor.createPipe()[0];
        }
    }

    private static final byte[] CLIENT = {(byte) 192, 0, 2, 1};
    private static final byte[] FAKE_DNS = {(byte) 192, 0, 2, 2};

    /** A tunnel packet from the client to the fake DNS server, asking for name. */
    private static byte[] queryPacket(String name, int id) throws Exception {
        Message query = Message.newQuery(Record.newRecord(Name.fromString(name + "."), Type.A, DClass.IN));
        query.getHeader().setID(id);
        DnsRequestPacket reverse = new DnsRequestPacket(
                new Ipv4Header(20, 0, 7, 64, 17, FAKE_DNS, CLIENT), new UdpHeader(53, 40000, 0, 0), new byte[0]);
        return DnsResponseBuilder.INSTANCE.buildResponse(reverse, query.toWire());
    }

    private static void loadRules(Context context) throws Exception {
        String url = "https://lists.invalid/kids.txt";
        File cache = RuleDatabaseLoader.INSTANCE.cacheFileFor(context, url);
        cache.getParentFile().mkdirs();
        Files.writeString(cache.toPath(), "# kids list\n||tracker.net^\n0.0.0.0 ads.example.com\nnot a host\n");
        DnsFilterEngine.settingsStore().update(c -> {
            c.getFilters().getFiles().clear();
            c.getFilters().getFiles().add(new FilterFile("kids", url, FilterState.DENY));
            c.getFilters().getFiles().add(new FilterFile("not fetched", "https://lists.invalid/none.txt", FilterState.DENY));
            c.getFilters().getSingleFilters().clear();
            c.getFilters().getSingleFilters().add(new SingleFilter("ok.tracker.net", FilterState.ALLOW));
            c.getFilters().getSingleFilters().add(new SingleFilter("games.example.org", FilterState.IGNORE));
            return kotlin.Unit.INSTANCE;
        });
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> RuleDatabaseLoader.INSTANCE.reloadRuleDatabase(context, cont));
    }

    @Test
    public void blockedNameIsAnsweredFromTheRulesAndOtherNamesGoToTheConfiguredResolver() throws Exception {
        DnsVpnService service = Robolectric.buildService(DnsVpnService.class).create().get();
        loadRules(service);
        RuleSet rules = DnsFilterEngine.ruleSet();

        // blocked: answered in the tunnel, back to the asking client, with no address
        byte[] packet = queryPacket("www.tracker.net", 0x1234);
        DnsRequestPacket request = DnsQueryParser.INSTANCE.parse(packet, packet.length);
        String qname = DnsCodec.INSTANCE.parseQueryName(request.getPayload());
        assertEquals("www.tracker.net", qname);
        assertTrue(rules.matches(qname));
        byte[] reply = DnsResponseBuilder.INSTANCE.buildResponse(request,
                DnsCodec.INSTANCE.buildBlockedResponse(request.getPayload()));
        DnsRequestPacket back = DnsQueryParser.INSTANCE.parse(reply, reply.length);
        assertArrayEquals(CLIENT, back.getIp().getDestination());
        assertEquals(40000, back.getUdp().getDestinationPort());
        Message blocked = new Message(back.getPayload());
        assertEquals(0x1234, blocked.getHeader().getID());
        assertTrue(blocked.getHeader().getFlag(Flags.QR));
        assertEquals(Rcode.NOERROR, blocked.getRcode());
        assertEquals(0, blocked.getSection(Section.ANSWER).size());
        assertEquals(Type.SOA, blocked.getSection(Section.AUTHORITY).get(0).getType());

        // forwarded: sent to the resolver the settings name (a responder on this machine)
        try (DatagramSocket resolver = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            resolver.setSoTimeout(5000);
            DnsFilterEngine.settingsStore().update(c -> {
                c.getDnsServers().getItems().clear();
                c.getDnsServers().getItems().add(new DnsServer("local", "127.0.0.1", true, DnsServerType.Standard));
                return kotlin.Unit.INSTANCE;
            });
            String address = DnsFilterEngine.settingsStore()
                    .read(c -> c.getDnsServers().getActiveStandardServers().get(0).getAddressList().get(0));

            packet = queryPacket("kids.example.org", 0x4321);
            request = DnsQueryParser.INSTANCE.parse(packet, packet.length);
            qname = DnsCodec.INSTANCE.parseQueryName(request.getPayload());
            assertFalse(rules.matches(qname));
            WaitingQueue waiting = new WaitingQueue();
            ForwardResult sent = new Forwarder(socket -> true, waiting).forward(request,
                    new UpstreamAddress.Standard(address, resolver.getLocalPort()), qname, false, -1, null);
            assertEquals(ForwardResult.SENT, sent);

            DatagramPacket in = new DatagramPacket(new byte[512], 512);
            resolver.receive(in);
            Message asked = new Message(Arrays.copyOf(in.getData(), in.getLength()));
            Message answer = new Message(asked.getHeader().getID());
            answer.getHeader().setFlag(Flags.QR);
            answer.addRecord(asked.getQuestion(), Section.QUESTION);
            answer.addRecord(new ARecord(asked.getQuestion().getName(), DClass.IN, 60,
                    InetAddress.getByName("10.0.0.7")), Section.ANSWER);
            byte[] wire = answer.toWire();
            resolver.send(new DatagramPacket(wire, wire.length, in.getSocketAddress()));

            WaitingQuery query = waiting.snapshot().get(0);
            DatagramPacket got = new DatagramPacket(new byte[4096], 4096);
            query.getSocket().setSoTimeout(5000);
            query.getSocket().receive(got);
            query.close();
            reply = DnsResponseBuilder.INSTANCE.buildResponse(query.getRequest(), Arrays.copyOf(got.getData(), got.getLength()));
            back = DnsQueryParser.INSTANCE.parse(reply, reply.length);
            assertArrayEquals(FAKE_DNS, back.getIp().getSource());
            Message forwarded = new Message(back.getPayload());
            assertEquals(0x4321, forwarded.getHeader().getID());
            assertEquals("10.0.0.7", ((ARecord) forwarded.getSection(Section.ANSWER).get(0)).getAddress().getHostAddress());
        }
    }

    @Test
    public void rulesFromListsAndCustomEntriesCombine() throws Exception {
        Context context = Robolectric.buildService(DnsVpnService.class).create().get();
        loadRules(context);
        RuleSet rules = DnsFilterEngine.ruleSet();
        assertTrue(rules.matches("tracker.net"));
        assertTrue(rules.matches("a.b.tracker.net"));
        // a custom ALLOW entry clears the list's deny for that name only
        assertFalse(rules.matches("ok.tracker.net"));
        // hosts-file lines are exact; ignored entries and unfetched lists add nothing
        assertTrue(rules.matches("ads.example.com"));
        assertFalse(rules.matches("x.ads.example.com"));
        assertFalse(rules.matches("games.example.org"));
    }

    @Test
    public void aCustomAllowWinsOverTheSameNameInAList() throws Exception {
        Context context = Robolectric.buildService(DnsVpnService.class).create().get();
        loadRules(context);
        DnsFilterEngine.settingsStore().update(c -> {
            c.getFilters().getSingleFilters().add(new SingleFilter("ads.example.com", FilterState.ALLOW));
            return kotlin.Unit.INSTANCE;
        });
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> RuleDatabaseLoader.INSTANCE.reloadRuleDatabase(context, cont));
        assertFalse(DnsFilterEngine.ruleSet().matches("ads.example.com"));
    }

    @Test
    public void malformedPacketsAreDroppedAndAnUnprotectedSocketSendsNothing() throws Exception {
        byte[] good = queryPacket("kids.example.org", 1);
        assertNull(DnsQueryParser.INSTANCE.parse(good, 10)); // truncated IPv4 header
        byte[] tcp = good.clone();
        tcp[9] = 6;
        assertNull(DnsQueryParser.INSTANCE.parse(tcp, tcp.length)); // not UDP
        byte[] shortUdp = Arrays.copyOf(good, good.length - 4);
        assertNull(DnsQueryParser.INSTANCE.parse(shortUdp, shortUdp.length)); // payload cut off
        assertNull(DnsCodec.INSTANCE.parseQueryName(new byte[] {1, 2, 3}));
        assertNull(DnsCodec.INSTANCE.buildBlockedResponse(new byte[] {1, 2, 3}));

        DnsRequestPacket request = DnsQueryParser.INSTANCE.parse(good, good.length);
        assertNotNull(request);
        WaitingQueue waiting = new WaitingQueue();
        ForwardResult result = new Forwarder(socket -> false, waiting).forward(request,
                new UpstreamAddress.Standard("127.0.0.1", 9), "kids.example.org", false, -1, null);
        assertEquals(ForwardResult.SOCKET_FAILURE, result);
        assertTrue(waiting.snapshot().isEmpty());
    }
}
