/*
 * Scores apps by recent activity and then sorts them. update() zeroes each app's score and indexes
 * the app by package name. It then adds decayed record weights to apps whose package matches.
 * Finally it sorts the apps list in place by AppScore's natural order.
 */
package com.mivorio.dev341420.app466740;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppUsageRanker implements ListPairCallback {
    private final RankingOwner owner;
    private final Map<String, AppScore> scores;

    private AppUsageRanker(RankingOwner owner) {
        this.owner = owner;
        scores = new HashMap<>();
    }

    AppUsageRanker(RankingOwner owner, byte marker) {
        this(owner);
    }

    @Override
    public void update(List apps, List records) {
        Map<String, AppScore> map = scores;
        map.clear();

        final int appCount = apps.size();
        for (int i = 0; i < appCount; i++) {
            AppScore app = (AppScore) apps.get(i);
            app.score = 0;
            map.put(app.info.activityInfo.packageName, app);
        }

        final int recordCount = records.size();
        float decay = 1.0f;
        // Records are walked from the last one backwards, and decay drops by 5% only after a
        // match, so the first three matches weigh 1.0, 0.95 and 0.9025.
        for (int i = recordCount - 1; i >= 0; i--) {
            ActivityTimeWeight record = (ActivityTimeWeight) records.get(i);
            AppScore match = map.get(record.activity.getPackageName());
            if (match != null) {
                match.score += decay * record.weight;
                decay *= 0.95f;
            }
        }

        Collections.sort(apps);
    }
}
