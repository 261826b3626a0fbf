package com.evrovan.valdatra.framework.filter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Rules of the SMS spam filter: links and phone-like digit runs score, prices and time
 * ranges do not, and digits disguised with look-alike characters score highest.
 */
@RunWith(RobolectricTestRunner.class)
public class SpamScorerTest {
	private final SpamScorer scorer = new SpamScorer();

	@Test
	public void linksAndNumbersScore() {
		assertEquals(50, scorer.scoreText("详情见www.example.cn", "详情见www.example.cn"));
		assertEquals(50, scorer.scoreText("请致电13912345678咨询", "请致电13912345678咨询"));
		assertEquals(0, scorer.scoreText("今天天气不错", "今天天气不错"));
	}

	@Test
	public void pricesAndTimesAreNotNumbers() {
		assertEquals(0, scorer.scoreText("总价12345678元", "总价123456.78元"));
		assertEquals(0, scorer.scoreText("营业17392400", "营业17:39-24:00"));
	}

	@Test
	public void digitsAfterAPriceStartANewRun() {
		assertEquals(0, scorer.scoreText("总价12345678元，编号123", "总价123456.78元，编号123"));
	}

	@Test
	public void disguisedDigitsBlockWithTheirOwnCode() {
		FilterDecision decision = scorer.filter("106", "加微信l39l2345678", "加微信l39l2345678", 0);
		assertEquals(255, decision.getScore());
		assertEquals(17, decision.getResultCode());
		assertEquals(6, scorer.filter("106", "访问http:x", "访问http:x", 0).getResultCode());
	}
}
