package com.ralvavan.utils.os;

/**
 * Classe abstraite TaskWait qui oblige un tache asynchrone à attendre la terminaison de la tache avant de continuer<br>
 * TaskWait<ParmsT , ResultT > Type de donnée en parametre de la tache. Type de donnée en resultat.
 */
public abstract class TaskWait<T, R> extends Task<T, R> {

    /**
     * Stays null when the task was cancelled or doInBackground threw.
     */
    private R _result;

    public TaskWait(T data) {
        super(data);
    }

    /**
     * Execution de la tache puis reveil du thread en attente.
     */
    @Override
    public void run() {
        try {
            if (!isCancelled()) {
                _result = doInBackground();
            }
        } finally {
            // The notify is in finally so a waiting caller wakes up even when doInBackground
            // throws.
            synchronized (this) {
                notify();
            }
        }
    }

    /**
     * Execute la tache sur un executeur externe et attend son execution avant dy retourner.
     *
     * @param executor: executeur utilisé pour l'execution de la tache asynchrone<br>
     * @note: Ce call est bloquant
     */
    public R executeOnExecutorWait(IExecutor executor) {
        // The monitor is held while posting and is released only inside wait(). The worker's
        // notify therefore cannot happen before this thread waits, and the wakeup is not lost.
        synchronized (this) {
            try {
                executeOnExecutor(executor);
                // There is no loop or condition check, so a spurious wakeup or an interrupt
                // returns early with a possibly null result.
                wait();
            } catch (InterruptedException e) {
                // interruption ignoree
            }
        }
        return _result;
    }    
    
    @Override
    public void postExecute(R r){
    }
    
}
