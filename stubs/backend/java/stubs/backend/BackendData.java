// Stands for the SDK vendor's backend (its stored data): a stand-in for tests and examples.
package stubs.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * The backend's own small data. Tests and examples may read and change it (e.g. markPaid).
 * Every list and map is guarded by this object's lock.
 */
public class BackendData {

	public static class Product {
		public final String propId, name, currencyType;
		public final int price; // fen: the charge point's price (chargeCash)
		public boolean onSale = true;

		public Product(String propId, String name, int price) {
			this.propId = propId;
			this.name = name;
			this.price = price;
			this.currencyType = "1";
		}
	}

	public static class Order {
		public String orderId, userId, roleId, serviceId, propId, propName, propCount, currencyType, chargeType, payType;
		public int price; // fen, the whole order
		public long time;
		public boolean paid, reported;
	}

	public static class GiftCode {
		public final String code, packageId;
		public int left; // uses left
		public boolean expired;
		public final List<String> usedBy = new ArrayList<>();

		public GiftCode(String code, String packageId, int left) {
			this.code = code;
			this.packageId = packageId;
			this.left = left;
		}
	}

	public static class Account {
		public String userId, userName, password, token = "", phone = "", email = "", udid = "";
		public long lastBeat;
		public final List<JSONObject> roles = new ArrayList<>();
	}

	public static class Notice {
		public final String title, content;

		public Notice(String title, String content) {
			this.title = title;
			this.content = content;
		}
	}

	public static class RankEntry {
		public String userId, nickName = "", phone = "", level = "";
		public long score, time;
	}

	public final Map<String, Product> products = new LinkedHashMap<>();
	public final List<Order> orders = new ArrayList<>();
	public final Map<String, GiftCode> giftCodes = new LinkedHashMap<>();
	public final List<String> illegalWords = new ArrayList<>();
	public final List<Account> accounts = new ArrayList<>();
	public final List<Notice> notices = new ArrayList<>();
	/** gameVersion -> the 0059 paramJson; key "" is for every other version. */
	public final Map<String, JSONObject> customParams = new LinkedHashMap<>();
	/** rankListId -> entries. */
	public final Map<String, List<RankEntry>> rankLists = new LinkedHashMap<>();
	/** Statistics logs received, in order. */
	public final List<JSONObject> logs = new ArrayList<>();

	/** Init (0050) settings. */
	public boolean tipExitGame = false, adOpen = true;
	public String tipExitGameText = "", bindingMode = "0";
	/** Update check (0058): below minGameVersion the update is forced, below latestGameVersion optional. */
	public String minGameVersion = "0", latestGameVersion = "0", updateUrl = "http://localhost/download/hsw.apk", updateDesc = "";

	private final AtomicInteger seq = new AtomicInteger(1000);

	public BackendData() {
		products.put("02", new Product("02", "测试-商品", 100));
		products.put("hsw_gems_60", new Product("hsw_gems_60", "60 宝石", 600));
		products.put("hsw_gems_330", new Product("hsw_gems_330", "330 宝石", 3000));
		products.put("hsw_monthcard", new Product("hsw_monthcard", "月卡", 3000));
		Product old = new Product("starter", "新手礼包", 100);
		old.onSale = false;
		products.put("starter", old);

		giftCodes.put("WELCOME2024", new GiftCode("WELCOME2024", "pkg_welcome", 1000));
		giftCodes.put("ONCEONLY", new GiftCode("ONCEONLY", "pkg_once", 1));
		GiftCode expired = new GiftCode("SUMMER2019", "pkg_summer", 100);
		expired.expired = true;
		giftCodes.put("SUMMER2019", expired);

		illegalWords.add("fuck");
		illegalWords.add("shit");
		illegalWords.add("赌博");
		illegalWords.add("外挂");
		illegalWords.add("法轮");

		notices.add(new Notice("维护公告", "本周四 06:00-08:00 停服维护，维护后补偿 100 宝石。"));
		notices.add(new Notice("新版本", "新角色与新关卡已上线。"));

		try {
			customParams.put("", new JSONObject("{\"showMoreGame\":\"1\",\"reviewMode\":\"0\"}"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}

		List<RankEntry> rank = new ArrayList<>();
		String[][] seed = {{"seed-a", "阿龙", "980"}, {"seed-b", "Bea", "760"}, {"seed-c", "小川", "540"}};
		for (String[] s : seed) {
			RankEntry e = new RankEntry();
			e.userId = s[0];
			e.nickName = s[1];
			e.score = Long.parseLong(s[2]);
			e.level = "1";
			rank.add(e);
		}
		rankLists.put("1", rank);
		rankLists.put("2", new ArrayList<>());
	}

	/** A new id: a letter, the time in ms and a sequence number. */
	public String newId(String prefix) {
		return prefix + System.currentTimeMillis() + seq.incrementAndGet();
	}

	public synchronized Order order(String orderId) {
		for (Order o : orders) {
			if (o.orderId.equals(orderId)) {
				return o;
			}
		}
		return null;
	}

	/** The pay channel's notice that an order is paid. */
	public synchronized boolean markPaid(String orderId) {
		Order o = order(orderId);
		if (o == null) {
			return false;
		}
		o.paid = true;
		return true;
	}

	public synchronized Account accountByName(String userName) {
		for (Account a : accounts) {
			if (a.userName.equals(userName)) {
				return a;
			}
		}
		return null;
	}

	/** The account this userId and token belong to, else null. */
	public synchronized Account accountByToken(String userId, String token) {
		for (Account a : accounts) {
			if (a.userId.equals(userId) && !a.token.isEmpty() && a.token.equals(token)) {
				return a;
			}
		}
		return null;
	}
}
