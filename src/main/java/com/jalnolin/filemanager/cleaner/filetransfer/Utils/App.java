package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import c.s.a;
import c.s.b_2;

import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.messaging.FirebaseMessaging;

public class App extends b_2 {
    @Override
    public void onCreate() {
        // The superclass setup must run before the other initializers.
        super.onCreate();
        a.l(this);
        AudienceNetworkAds.initialize(this);
        com.google.android.gms.ads.p.a(this, new com.google.android.gms.ads.b0.c_2() {
            @Override
            public void a(com.google.android.gms.ads.b0.b_2 status) {
            }
        });
        // The constructor registers itself for activity lifecycle callbacks, so the instance stays
        // reachable without being kept in a field.
        new AppOpenManager(this);
        FirebaseMessaging.f().s(true);
        FirebaseMessaging.f().h().b(new d.g.b.d.h.c_2<String>() {
            @Override
            public void b(d.g.b.d.h.h_2<String> task) {
            }
        });
    }

}
