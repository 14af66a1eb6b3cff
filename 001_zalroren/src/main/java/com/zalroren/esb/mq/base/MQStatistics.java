/*
 * Keeps per-listener success and reject counts and per-stage timings, and writes per-transaction
 * and averaged reports to the "MQ Stats Log" trace log. While a stage runs, its slot in
 * stageStartTimes holds the start time; once stopStage has run, the slot holds the elapsed ms.
 * addToTotals then adds the slot into stageTotals and clears it. Timings arrive either through
 * startStage, switchStage and stopStage as a listener works, or all at once through endTiming.
 * reset begins a new averaging period.
 */
package com.zalroren.esb.mq.base;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.base.util.TraceLog;

import java.math.BigDecimal;

public class MQStatistics
{
    // counters
    private int successCount = 0;
    private int rejectCount = 0;
    private String statsName = null;
    private TraceLog statsLog = null;

    // per-stage timings, indexed by the STAGE_ constants
    private long[] stageStartTimes = new long[6];
    /**
     * Sum of each stage's durations since the last reset, which logAverages divides by the success
     * count.
     */
    private long[] stageTotals = new long[6];

    /**
     * Minutes between averaged reports, default 15. The value is read from config on each call,
     * and a non-numeric value throws.
     */
    public static int getStatsLogInterval()
    {
        return Integer.parseInt(ResSystem.getConfig().getProperty("MQ Stats Log", "StatsLogInterval", "15"));
    }

    /**
     * Stage ids index the two six-slot arrays; adding a stage would mean widening both arrays and
     * the loops bounded by 6.
     */
    protected final int STAGE_PRE_PROCESSING = 0;

    protected final int STAGE_LISTENER = 1;

    protected final int STAGE_POST_PROCESSING = 2;

    protected final int STAGE_NESTED_PRE = 3;

    protected final int STAGE_AUTOMATION = 4;

    protected final int STAGE_NESTED_POST = 5;
    private String txId = null;

    private String label = "";

    /**
     * Start of the current averaging period, moved forward by reset.
     */
    private long averagesStart = System.currentTimeMillis();

    public MQStatistics()
    {
        reset();
    }

    private String formatAverage(long difference)
    {
        // Example: 1234 ms over 4 successful transactions gives 308.50, padded left to "  308.50".
        // With no successes, the average is 0.00.
        double total = (successCount == 0 ? 0 : (difference / ((double)successCount)));
        return StringFunctions.padLeft(new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_UP).toString(), ' ', 8);
    }

    protected void startStage(int aStageId)
    {
        stageStartTimes[aStageId] = System.currentTimeMillis();
    }

    private TraceLog getStatsLog()
    {
        // Created on first use. The heading prefix, 100 '=' characters and a title, is set again
        // on each call.
        if (statsLog == null)
            statsLog = new TraceLog(ResSystem.getConfig(), "MQ Stats Log");

        statsLog.setStandardHeadingPrefix(StringFunctions.replicate('=', 100) + "\r\nMQSeries Statistics");
        return statsLog;
    }

    protected void incrementSent()
    {
        try { ++successCount; } catch (Exception e) { reset(); }
    }

    protected void stopStage(int aStageId)
    {
        // Must follow startStage for the same id and come before addToTotals; afterwards the slot
        // holds elapsed ms instead of a timestamp.
        try { stageStartTimes[aStageId] = System.currentTimeMillis() - stageStartTimes[aStageId]; } catch (Exception e) { reset(); }
    }

    protected void switchStage(int anEnding, int aBeginning)
    {
        // Ends one stage and begins the next straight away, so the two durations together leave no
        // gap between them.
        stopStage(anEnding);
        startStage(aBeginning);
    }

    protected void incrementRejected()
    {
        try { ++rejectCount; } catch (Exception e) { reset(); }
    }

    protected void addToTotals()
    {
        // Each stage is cleared once added, so a stage the next transaction skips adds 0.
        for (int i = 0; i < 6; i++)
        {
            stageTotals[i] += stageStartTimes[i];
            stageStartTimes[i] = 0;
        }
    }

    /**
     * Both this setting and StatsActive are read from config on every call, so changes take effect
     * from the next transaction.
     */
    protected boolean isLogEveryTx()
    {
        return ResSystem.getConfig().getProperty("MQ Stats Log", "StatsLogEveryTx", "NO").equalsIgnoreCase("YES");
    }

    public static boolean isStatsActive()
    {
        return ResSystem.getConfig().getProperty("MQ Stats Log", "StatsActive", "NO").equalsIgnoreCase("YES");
    }

    public void logAverages()
    {
        // Nothing is written until at least one transaction has been counted. The top-level
        // response average sums the three outer stages. The nested stages are shown inside the
        // listener stage and are not added again.
        if (successCount > 0 || rejectCount > 0)
        {
            StringBuffer message = new StringBuffer("MQ Listener statistics (")
                                    .append("average): ").append(statsName)
                                            .append("\r\n\tTotal txs sent\t   ")
                                                    .append(StringFunctions.padLeft(String.valueOf(successCount + rejectCount), ' ', 5))
                                                    .append("\r\n\t\t(Successful)   ")
                                                            .append(StringFunctions.padLeft(String.valueOf(successCount), ' ', 5))
                                                            .append("\r\n\t\t(Rejected)     ")
                                                                    .append(StringFunctions.padLeft(String.valueOf(rejectCount), ' ', 5));

            message.append("\r\n\tAverage ListenerMQ response     \t\t\t").append(formatAverage(stageTotals[STAGE_PRE_PROCESSING] + stageTotals[STAGE_LISTENER] + stageTotals[STAGE_POST_PROCESSING])).append(" (ms)")
                   .append("\r\n\t\tPreProcessing               \t\t\t").append(formatAverage(stageTotals[STAGE_PRE_PROCESSING]))
                   .append("\r\n\t\tListenerProcessor           \t\t\t").append(formatAverage(stageTotals[STAGE_LISTENER]))
                   .append("\r\n\t\t\tPreProcessing          ").append(formatAverage(stageTotals[STAGE_NESTED_PRE]))
                   .append("\r\n\t\t\tAutomationAppProcessor ").append(formatAverage(stageTotals[STAGE_AUTOMATION]))
                   .append("\r\n\t\t\tPostProcessing         ").append(formatAverage(stageTotals[STAGE_NESTED_POST]))
                   .append("\r\n\t\tPostProcessing              \t\t\t").append(formatAverage(stageTotals[STAGE_POST_PROCESSING]));

            getStatsLog().bulkNote(message.toString());

            if (getStatsLog().echoToSystem())
                System.out.println(message.toString());
        }
    }

    protected void logTransaction()
    {
        // Reads durations from stageStartTimes, so it must run after the stages are stopped and
        // before addToTotals clears them.
        StringBuffer message = new StringBuffer("MQ Listener statistics (")
                                    .append("transaction): ").append(statsName)
                                            .append("\r\n\tTxId: ").append(txId);

        message.append("\r\n\tListenerMQ response            \t\t\t")
                   .append(StringFunctions.padLeft(String.valueOf(stageStartTimes[STAGE_PRE_PROCESSING] + stageStartTimes[STAGE_LISTENER] + stageStartTimes[STAGE_POST_PROCESSING]), ' ', 5))
                   .append(" (ms)")
                   .append("\r\n\t\tPreProcessing              \t\t\t").append(StringFunctions.padLeft(String.valueOf(stageStartTimes[STAGE_PRE_PROCESSING]), ' ', 5))
                   .append("\r\n\t\tListenerProcessor          \t\t\t").append(StringFunctions.padLeft(String.valueOf(stageStartTimes[STAGE_LISTENER]), ' ', 5))
                   .append("\r\n\t\t\tPreProcessing          ").append(StringFunctions.padLeft(String.valueOf(stageStartTimes[STAGE_NESTED_PRE]), ' ', 5))
                   .append("\r\n\t\t\tAutomationAppProcessor ").append(StringFunctions.padLeft(String.valueOf(stageStartTimes[STAGE_AUTOMATION]), ' ', 5))
                   .append("\r\n\t\t\tPostProcessing         ").append(StringFunctions.padLeft(String.valueOf(stageStartTimes[STAGE_NESTED_POST]), ' ', 5))
                   .append("\r\n\t\tPostProcessing             \t\t\t").append(StringFunctions.padLeft(String.valueOf(stageStartTimes[STAGE_POST_PROCESSING]), ' ', 5));

        getStatsLog().bulkNote(message.toString());

        if (getStatsLog().echoToSystem())
            System.out.println(message.toString());
    }

    /**
     * Records one finished transaction from its stage times (ms, indexed by the STAGE_
     * constants), and logs it when every transaction is to be logged.
     */
    public synchronized void endTiming(String aTxId, long[] stageTimes, boolean success)
    {
        // Synchronized, unlike the stage methods, so callers on several threads update the
        // counters one at a time.
        setTxId(aTxId);
        // stageTimes must hold at least six entries, or arraycopy throws.
        System.arraycopy(stageTimes, 0, stageStartTimes, 0, 6);
        if (success)
            incrementSent();
        else
            incrementRejected();
        // Logged before addToTotals, which clears the stage times it adds.
        if (isStatsActive() && isLogEveryTx())
            logTransaction();
        addToTotals();
        // The averages are logged, and begun anew, each StatsLogInterval minutes.
        if (isStatsActive() && System.currentTimeMillis() - averagesStart >= getStatsLogInterval() * 60000L)
        {
            // Example: with the default interval of 15, the averages are written once 900000 ms
            // have passed since averagesStart, and reset then starts the next period.
            logAverages();
            reset();
        }
    }

    /**
     * Clears the counters and totals but not stageStartTimes, so a stage in progress keeps its
     * start time.
     */
    public void reset()
    {
        averagesStart = System.currentTimeMillis();
        successCount = 0;
        rejectCount = 0;

        for (int i = 0; i < 6; i++)
            stageTotals[i] = 0;
    }

    protected void setStatsName(String aListenerName)
    {
        statsName = aListenerName;
    }

    protected void setTxId(String aTxId)
    {
        txId = aTxId;
    }
}
