package nl.valraro.wmtlive.data;

public final class AppResources {
	public static final class Mipmap {
      /**
       * Fixed integer resource ids; they are not derived at runtime.
       */
      public static final int ic_launcher = 2131492885;
      public static final int ic_launcher_round = 2131492886;
   }
}
