package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import java.util.ArrayList;

public class MimeUtils {
    public static ArrayList<PromoItem> promoItems = new ArrayList<>();
}
