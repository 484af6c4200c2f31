package com.elvetro.sdk;

interface ApiService {
}
