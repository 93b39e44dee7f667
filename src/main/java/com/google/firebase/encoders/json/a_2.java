package com.google.firebase.encoders.json;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class a_2 implements ObjectEncoder {
  public static final a_2 a = new a_2();

  private a_2() {}

  /**
   * Never returns normally. Anything thrown by the builder call, or the NullPointerException from
   * throw null, is rethrown unchecked.
   */
  @Override
  public final void encode(Object obj, Object ctx) {
    try {
      JsonDataEncoderBuilder.access$3400(obj, (ObjectEncoderContext) ctx);
      throw null;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /** Rethrows any throwable without declaring it. */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast lets a checked exception escape without a throws clause.
    throw (T) thrown;
  }
}
