/*
 * Tests the wire format of the preflight request and response packets. Each packet must come back
 * the same after encode then decode, and decode must consume every byte. Out-of-range ordinals
 * must decode as UNKNOWN, and overlong text must be cut. Requests are compared by re-encoding
 * their bytes. Responses are compared field by field.
 */
package com.fenlelor.permissionpreflight.network;

import static org.junit.jupiter.api.Assertions.*;

import com.fenlelor.permissionpreflight.api.PermissionAction;
import com.fenlelor.permissionpreflight.api.PermissionConfidence;
import com.fenlelor.permissionpreflight.api.PermissionStatus;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.Test;

class PreflightPacketsTest {
    /**
     * Encodes into a fresh growable buffer and decodes from that same buffer: encode only moves
     * the writer index, so decode starts reading at the first byte written.
     */
    static PreflightResponsePacket roundTrip(PreflightResponsePacket msg) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        PreflightResponsePacket.encode(msg, buf);
        return PreflightResponsePacket.decode(buf);
    }

    @Test
    void requestDecodesToWhatWasEncoded() {
        // The three cases cover negative coordinates, a null direction, a null block position, and
        // entity ids of -1, 12 and 300.
        for (PreflightRequestPacket msg : new PreflightRequestPacket[] {
                new PreflightRequestPacket(PermissionAction.BREAK_BLOCK, new BlockPos(-30000, -64, -7), Direction.DOWN, -1),
                new PreflightRequestPacket(PermissionAction.USE_ITEM_ON_BLOCK, new BlockPos(5, 319, -1), null, 12),
                new PreflightRequestPacket(PermissionAction.ENTITY_INTERACT, null, null, 300)}) {
            ByteBuf raw = Unpooled.buffer();
            PreflightRequestPacket.encode(msg, new FriendlyByteBuf(raw));
            // getBytes copies the readable bytes without moving the reader index, so decode below
            // still starts at the front.
            byte[] sent = ByteBufUtil.getBytes(raw);
            PreflightRequestPacket decoded = PreflightRequestPacket.decode(new FriendlyByteBuf(raw));
            // Nothing left to read means decode took exactly the fields encode wrote, none missing
            // and none left over.
            assertEquals(0, raw.readableBytes());
            ByteBuf again = Unpooled.buffer();
            PreflightRequestPacket.encode(decoded, new FriendlyByteBuf(again));
            // Matching bytes after a second encode prove the round trip without relying on equals
            // for the packet.
            assertArrayEquals(sent, ByteBufUtil.getBytes(again));
        }
    }

    @Test
    void responseKeepsItsFields() {
        PreflightResponsePacket r = roundTrip(new PreflightResponsePacket(PermissionAction.OPEN_CONTAINER, PermissionStatus.PARTIAL,
                PermissionConfidence.API_REPORTED, "why", "Vanilla", new BlockPos(-12, -60, -33554432), -1, true, "trace"));
        assertEquals(PermissionAction.OPEN_CONTAINER, r.action());
        assertEquals(PermissionStatus.PARTIAL, r.status());
        assertEquals(PermissionConfidence.API_REPORTED, r.confidence());
        // Joining the three strings lets one assertion check reason, provider name and debug text
        // together.
        assertEquals("why Vanilla trace", r.reason() + " " + r.providerName() + " " + r.debugDetails());
        assertEquals(new BlockPos(-12, -60, -33554432), r.blockPos());
        assertEquals(-1, r.entityNetworkId());
        assertTrue(r.cached());

        r = roundTrip(new PreflightResponsePacket(PermissionAction.ATTACK_ENTITY, PermissionStatus.DENIED,
                PermissionConfidence.OBSERVED, "", "", null, 42, false, null));
        // A null block position must come back as no block and a null position.
        assertFalse(r.hasBlock());
        assertNull(r.blockPos());
        assertEquals(42, r.entityNetworkId());
        assertFalse(r.cached());
        // An empty reason stays empty, an empty provider name comes back as "Unknown provider",
        // and null debug details come back empty, so the join is "" + "|" + "Unknown provider" +
        // "|" + "".
        assertEquals("|Unknown provider|", r.reason() + "|" + r.providerName() + "|" + r.debugDetails());
    }

    @Test
    void unknownOrdinalsDecodeAsUnknown() {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // Builds a response body by hand whose first three values are 99, 4 and -1; each is
        // expected to decode as UNKNOWN rather than throw.
        buf.m_130130_(99).m_130130_(4).m_130130_(-1).m_130072_("r", 240).m_130072_("p", 80)
                .writeBoolean(false).m_130130_(-1).writeBoolean(false).m_130072_("", 700);
        PreflightResponsePacket r = PreflightResponsePacket.decode(buf);
        assertEquals(PermissionAction.UNKNOWN, r.action());
        assertEquals(PermissionStatus.UNKNOWN, r.status());
        assertEquals(PermissionConfidence.UNKNOWN, r.confidence());
    }

    @Test
    void overlongTextIsTrimmedBeforeEncoding() {
        PreflightResponsePacket r = roundTrip(new PreflightResponsePacket(PermissionAction.BREAK_BLOCK, PermissionStatus.DENIED,
                PermissionConfidence.INFERRED, "x".repeat(1000), "p".repeat(300), null, -1, false, "d ".repeat(2000)));
        // Worked sizes: a 1000-character reason comes back as 220, a 300-character provider name
        // as 80, and 4000 characters of debug text as 700.
        assertEquals(220, r.reason().length());
        assertEquals(80, r.providerName().length());
        assertEquals(700, r.debugDetails().length());
        // The cut reason ends in "x...", so its 220 characters are 217 kept characters plus three
        // dots.
        assertTrue(r.reason().endsWith("x..."));
    }
}
