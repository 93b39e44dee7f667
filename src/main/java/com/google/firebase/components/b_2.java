package com.google.firebase.components;

public final class b_2 implements ComponentFactory {
  public final Object a;

  public b_2(Object a) {
    this.a = a;
  }

  @Override
  public final Object create(ComponentContainer container) {
    Object a = this.a;
    Component.access$3500(a, container);
    return a;
  }
}
