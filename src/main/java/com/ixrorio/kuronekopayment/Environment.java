package com.ixrorio.kuronekopayment;

/**
 * PaymentManager 실행 환경.<br>
 * DEVELOP 환경은 Google Play의 IAP서비스를 사용하지 않는다.
 */
public enum Environment {
    /**
     * 릴리즈 환경.
     */
    RELEASE,

    /**
     * QA환경.
     */
    QA,

    /**
     * 개발환경.<br>
     * Google Play IAP 서비스를 사용하지 않고 곧바로 컨텐츠를 서비스한다.
     */
    DEVELOP,
}
