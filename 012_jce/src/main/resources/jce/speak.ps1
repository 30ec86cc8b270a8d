# The Windows voice helper that Speech starts with powershell.exe -EncodedCommand.
# It looks for an installed Chinese voice of System.Speech (SAPI), says which it found with one
# line "READY sapi" (or "READY none", and ends), then reads one request a line: the text to say,
# base64 of UTF-8. Each request is spoken to the end and answered with "DONE" (or "FAIL ...").
$ErrorActionPreference = 'Stop'
try {
    Add-Type -AssemblyName System.Speech
    $synth = New-Object System.Speech.Synthesis.SpeechSynthesizer
    $voice = $synth.GetInstalledVoices() | Where-Object {
        $_.Enabled -and $_.VoiceInfo.Culture.Name -like 'zh*' } | Select-Object -First 1
} catch {
    $voice = $null
}
if ($null -eq $voice) {
    [Console]::Out.WriteLine('READY none')
    [Console]::Out.Flush()
    exit 0
}
$synth.SelectVoice($voice.VoiceInfo.Name)
$synth.SetOutputToDefaultAudioDevice()
[Console]::Out.WriteLine('READY sapi')
[Console]::Out.Flush()
while ($true) {
    $line = [Console]::In.ReadLine()
    if ($null -eq $line) { break }
    try {
        $text = [System.Text.Encoding]::UTF8.GetString([Convert]::FromBase64String($line.Trim()))
        $synth.Speak($text)
        [Console]::Out.WriteLine('DONE')
    } catch {
        [Console]::Out.WriteLine('FAIL ' + $_.Exception.Message)
    }
    [Console]::Out.Flush()
}
