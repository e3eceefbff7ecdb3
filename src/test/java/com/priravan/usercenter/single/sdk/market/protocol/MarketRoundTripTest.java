package com.priravan.usercenter.single.sdk.market.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priravan.usercenter.single.sdk.LoggedInProgramTest;
import com.priravan.usercenter.single.sdk.item.GiftbagInfo;

import org.junit.Test;

import java.util.List;

/**
 * A market ("channel B") request end to end: the project's own MarketJsonProtocol subclass sends
 * the gift list as a gzip body through MarketHttpEngine to the running stand-in, whose gzip reply
 * is unpacked and parsed into gift rows.
 */
public class MarketRoundTripTest extends LoggedInProgramTest {

    @Test
    public void giftListRoundTripThroughTheGzipBody() {
        logIn();
        long before = System.currentTimeMillis() / 1000;
        GetGiftBagsProtocol p = new GetGiftBagsProtocol(proxy(), GetGiftBagsProtocol.UC_GIFT_LIST,
                host.get().getPackageName(), 1, 20, 8);
        assertEquals(200, p.request());
        List<GiftbagInfo> gifts = p.getData();
        assertEquals(1, gifts.size());
        GiftbagInfo g = gifts.get(0);
        assertEquals(502, g.getGiftId());
        assertEquals("开服预订礼包", g.getGiftName());
        assertEquals(host.get().getPackageName(), g.getPackageName());
        assertEquals(2, g.getStatusValue());
        assertEquals(50, g.getRemainNumber());
        assertEquals(50, g.getAllNumber());
        assertEquals(1001, g.getAid());
        assertTrue(p.getTime() >= before && p.getTime() <= System.currentTimeMillis() / 1000);
    }
}
