package com.evrovan.valdatra.app.report;

interface Cipher2 {
    String encrypt(String clearText);
    String decrypt(String cipherText);
}
