package com.evrovan.upd.push;

public final class R {

	public static final class attr {
	}

	public static final class drawable {
		public static int sg_push_default_big_icon = 0x7f020000;

		public static int sg_push_default_small_icon = 0x7f020001;
	}

	public static final class id {

		public static int sg_push_big_icon = 0x7f050001;

		public static int sg_push_big_pic = 0x7f050000;

		public static int sg_push_content = 0x7f050004;

		public static int sg_push_info = 0x7f050005;

		public static int sg_push_small_icon = 0x7f050006;

		public static int sg_push_time = 0x7f050003;

		public static int sg_push_title = 0x7f050002;
	}

	public static final class layout {

		public static int sg_push_bigpic_notification = 0x7f030000;

		public static int sg_push_custom_notifition = 0x7f030001;
	}

	public static final class style {
		public static int sg_push_notification_text = 0x7f040000;

		public static int sg_push_notification_title = 0x7f040001;
	}
}
