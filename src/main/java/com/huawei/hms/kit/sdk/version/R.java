package com.huawei.hms.kit.sdk.version;

public final class R {}
